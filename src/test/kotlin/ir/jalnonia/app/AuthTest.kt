/*
 * Drives the login form and the pending-approval screen through their visible labels, against the
 * local shop server. It covers registering an unknown mobile, logging in with an already approved
 * one, validation and connection errors, refreshing the status and logging out. Sessions and
 * approvals come from AppTest helpers, so each test starts from the state its name describes.
 */
package ir.jalnonia.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertNull
import org.junit.Test

class AuthTest : AppTest() {
    private fun submit(mobile: String, name: String) {
        // Empty values are skipped rather than typed, so a blank argument leaves that field as it
        // is; the validation test relies on this to leave the name empty.
        if (mobile.isNotEmpty()) compose.onNodeWithText("شماره موبایل").performTextInput(mobile)
        if (name.isNotEmpty()) compose.onNodeWithText("نام و نام خانوادگی").performTextInput(name)
        compose.onNodeWithText("ورود / ثبت‌نام").performClick()
    }

    @Test
    fun newMobileRegistersAndWaitsForApproval() {
        launch()
        val mobile = newMobile()
        submit(mobile, "رضا کاظمی")
        waitFor("در انتظار تأیید")
        compose.onNodeWithText("رضا کاظمی").assertIsDisplayed()
        compose.onNodeWithText(mobile).assertIsDisplayed()
    }

    @Test
    fun approvedCustomerLogsInToTheCatalog() {
        launch()
        // This mobile is already approved on the server, so login goes straight to the catalog
        // without a call to shop.approve.
        submit("09120000000", "مشتری نمونه")
        waitFor("فیلتر روغن")
    }

    @Test
    fun missingFieldIsCaughtAndAFailureShowsItsMessage() {
        launch()
        submit(newMobile(), "")
        compose.onNodeWithText("لطفاً نام و نام خانوادگی را وارد کنید.").assertIsDisplayed()

        serverDown()
        // The mobile typed earlier is still in its field, so only the name is added; with the
        // server stopped, the request fails and the connection error text is shown.
        compose.onNodeWithText("نام و نام خانوادگی").performTextInput("سارا")
        compose.onNodeWithText("ورود / ثبت‌نام").performClick()
        waitFor("Failed to connect", substring = true)
        compose.onNodeWithText("شماره موبایل").assertIsDisplayed()
        assertNull(repository.currentUser)
    }

    @Test
    fun refreshSaysStillPendingThenOpensTheCatalogOnceApproved() {
        val mobile = signIn(approved = false)
        launch()
        compose.onNodeWithText("بررسی مجدد وضعیت").performClick()
        waitFor("حساب شما هنوز در انتظار تأیید است.")

        shop.approve(mobile)
        compose.onNodeWithText("بررسی مجدد وضعیت").performClick()
        waitFor("فیلتر روغن")
    }

    @Test
    fun logoutFromThePendingScreenClearsTheSession() {
        signIn(approved = false)
        launch()
        compose.onNodeWithText("خروج از حساب").performClick()
        waitFor("شماره موبایل")
        assertNull(repository.currentUser)
    }
}
