/*
 * Exercises the cart screen on a cart filled through the repository before launch: quantity
 * buttons and totals, entering and removing a coupon, online and offline submission, and the share
 * intent. Totals are matched as formatted text, so each expected figure is worked out from the two
 * products that openCart puts in the cart.
 */
package ir.jalnonia.app

import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import ir.jalnonia.app.model.SyncStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CartTest : AppTest() {
    /** Two of the oil filter (350,000) and one front brake pad (1,250,000): 1,950,000. */
    private fun openCart(): MainActivity {
        signIn()
        runBlocking {
            repository.refreshCatalog().getOrThrow()
            val products = repository.getProducts().associateBy { it.sku }
            repository.addToCart(products.getValue("FO-100"), 2)
            repository.addToCart(products.getValue("BP-310"))
        }
        val activity = launch()
        compose.onNodeWithContentDescription("سبد خرید").performClick()
        // Waits for 2 × 350,000 + 1,250,000 = 1,950,000, so every test starts on a fully loaded
        // cart.
        waitFor("1,950,000 تومان")
        return activity
    }

    private fun typeCoupon(code: String) {
        // The coupon field is the first text field on the screen, ahead of the notes field.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(code)
        compose.onNodeWithText("اعمال").performClick()
    }

    private fun submit() {
        waitFor("ثبت نهایی سفارش (آفلاین / آنلاین)")
        compose.onNodeWithText("ثبت نهایی سفارش (آفلاین / آنلاین)").performClick()
    }

    @Test
    fun quantitiesChangeAndTotalsFollow() {
        openCart()
        // Rows by name: the oil filter, then the brake pad
        compose.onAllNodesWithContentDescription("Add")[0].performClick()
        // One more oil filter: 3 × 350,000 + 1,250,000 = 2,300,000.
        waitFor("2,300,000 تومان")
        compose.onAllNodesWithContentDescription("Remove")[0].performClick()
        waitFor("1,950,000 تومان")
        // The brake pad has quantity 1, so its minus button drops the row; 2 × 350,000 = 700,000
        // remains, and the item count falls to 2.
        compose.onAllNodesWithContentDescription("Remove")[1].performClick()
        waitGone("لنت ترمز جلو")
        waitFor("700,000 تومان")
        assertEquals(2, repository.cartCount.value)
    }

    @Test
    fun couponLowersTheTotalAndCanBeRemoved() {
        openCart()
        // Apply stays disabled while the field is empty.
        compose.onNodeWithText("اعمال").assertIsNotEnabled()
        typeCoupon("nope")
        waitFor("کد تخفیف معتبر نیست.")

        compose.onAllNodes(hasSetTextAction())[0].performTextInput("x")
        // The field still holds nope; clearing it leaves only the next code. The lower-case off10
        // is then accepted and reported as OFF10.
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        typeCoupon("off10")
        waitFor("کد OFF10 فعال شد")
        // 1,950,000 − 195,000 = 1,755,000.
        waitFor("1,755,000 تومان")
        // The clickable sibling of the active-coupon label removes the coupon; after that the
        // discounted total goes away and the apply button comes back.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("کد OFF10 فعال شد"))).performClick()
        waitGone("1,755,000 تومان")
        waitFor("اعمال")
    }

    @Test
    fun submittedOrderIsSyncedAndOpensTheOrders() {
        openCart()
        typeCoupon("OFF10")
        waitFor("کد OFF10 فعال شد")
        compose.onNodeWithText("یادداشت برای مدیریت").performTextInput("تحویل صبح")
        submit()
        waitFor("سفارش در سیستم ثبت شد")
        val order = runBlocking { repository.getAllOrders() }.single()
        assertEquals(SyncStatus.SYNCED, order.syncStatus)
        // The notes reach the server in the request's customer_notes field.
        assertEquals("تحویل صبح", shop.order(order.clientOrderId)!!.request["customer_notes"].asString)
        waitFor("شماره سفارش: #${order.serverOrderId}", substring = true)
        waitFor("تخفیف کسر شده: 195,000 تومان")
        assertEquals(0, repository.cartCount.value)

        compose.onNodeWithText("مشاهده سفارش‌ها").performClick()
        waitFor("سفارش‌های من")
    }

    @Test
    fun offlineSubmitStoresAPendingOrderAndAnEmptyCartHasNoSubmit() {
        openCart()
        serverDown()
        // With the server stopped, submitting still succeeds locally: the order is kept as PENDING
        // and the cart is emptied, which hides the submit button.
        submit()
        waitFor("سفارش آفلاین ثبت شد")
        assertEquals(SyncStatus.PENDING, runBlocking { repository.getAllOrders() }.single().syncStatus)
        waitFor("سبد خرید شما خالی است.")
        waitGone("ثبت نهایی سفارش (آفلاین / آنلاین)")
    }

    @Test
    fun shareSendsTheOrderText() {
        val activity = openCart()
        submit()
        waitFor("سفارش در سیستم ثبت شد")
        compose.onNodeWithText("ارسال سفارش به خانم رستمی").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        // The send intent is addressed to one app package. Its text carries the client order id
        // and the payable sum, the full 1,950,000 because no coupon was applied.
        assertEquals("com.whatsapp", intent.`package`)
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)!!
        val order = runBlocking { repository.getAllOrders() }.single()
        assertTrue(text, text.contains(order.clientOrderId) && text.contains("💳 مبلغ قابل پرداخت: 1,950,000 تومان"))
    }
}
