/*
 * Checks the product list after login. It covers filling the list from the server, or from the
 * cache while the server is stopped, the refresh toasts, search, category chips, adding to the
 * cart, the club dialog and the catalog-file link. The six names in all are the whole catalog, and
 * assertShown checks a filter by waiting for each expected name to appear and for every other name
 * to be gone.
 */
package ir.jalnonia.app

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CatalogTest : AppTest() {
    private val all = listOf("فیلتر روغن", "فیلتر هوا", "لنت ترمز جلو", "باتری ۶۰ آمپر", "شمع موتور", "روغن موتور ۴ لیتری")

    private fun chip(name: String) {
        // The chips are the list's third item: back to its top
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToIndex(0)
        compose.onNodeWithText(name).performClick()
    }

    private fun assertShown(vararg names: String) {
        for (name in names) waitFor(name)
        // Every name not expected must leave the screen within the wait, so a filter that matches
        // too much fails on the timeout.
        for (name in all - names.toSet()) waitGone(name)
    }

    @Test
    fun startFillsTheCatalogFromTheServer() {
        signIn()
        launch()
        assertShown(*all.toTypedArray())
        // The brake-pad category chip is listed because that category has products.
        compose.onNodeWithText("لنت ترمز").assertExists()
        // A category without products is not listed
        compose.onNodeWithText("لوازم جانبی").assertDoesNotExist()
    }

    @Test
    fun withTheServerDownTheEarlierCacheShows() {
        signIn()
        runBlocking { repository.refreshCatalog().getOrThrow() }
        serverDown()
        launch()
        assertShown(*all.toTypedArray())
    }

    @Test
    fun refreshToastsTheCountOrTheOfflineCache() {
        signIn()
        launch()
        waitFor("فیلتر روغن")
        compose.onNodeWithContentDescription("همگام\u200cسازی کاتالوگ").performClick()
        // The toast reports the number of products received, six here.
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "6 محصول با سرور همگام شد" }

        serverDown()
        compose.onNodeWithContentDescription("همگام\u200cسازی کاتالوگ").performClick()
        // With the server stopped, the refresh falls back to the cache and says so.
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "بروزرسانی از کش آفلاین انجام شد" }
    }

    @Test
    fun searchByNameAndSkuThenClear() {
        signIn()
        launch()
        waitFor("فیلتر روغن")
        val search = compose.onNode(hasSetTextAction())
        // Names are matched: two products contain the word for oil.
        search.performTextReplacement("روغن")
        assertShown("فیلتر روغن", "روغن موتور ۴ لیتری")
        // A partial SKU also matches: BP-3 finds only BP-310, the front brake pad.
        search.performTextReplacement("BP-3")
        assertShown("لنت ترمز جلو")
        // The only clickable node inside the search field is its clear button; clearing brings all
        // six products back.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasSetTextAction())).performClick()
        assertShown(*all.toTypedArray())
    }

    @Test
    fun categoryChipFiltersByWholeIdAndToggles() {
        signIn()
        launch()
        waitFor("فیلتر روغن")
        chip("فیلتر")
        // Category 1 must not match the product of category 12
        assertShown("فیلتر روغن", "فیلتر هوا")
        // Tapping the selected chip again clears the filter.
        chip("فیلتر")
        assertShown(*all.toTypedArray())
        chip("روغن موتور")
        assertShown("شمع موتور", "روغن موتور ۴ لیتری")
        chip("همه")
        assertShown(*all.toTypedArray())
    }

    @Test
    fun addToCartRaisesTheBadge() {
        signIn()
        launch()
        waitFor("فیلتر روغن")
        compose.onAllNodesWithText("افزودن").onFirst().performClick()
        compose.onAllNodesWithText("افزودن")[1].performClick()
        compose.onAllNodesWithText("افزودن").onFirst().performClick()
        // After two taps on the first product and one on the second, the badge shows the total
        // quantity, 3, while the cart holds 2 rows.
        waitFor("3")
        assertEquals(2, runBlocking { repository.getCartItems() }.size)
    }

    @Test
    fun clubDialogShowsTheUsersTierAndPoints() {
        // This mobile already has points on the server: 60 points, with 140 still needed, puts the
        // silver tier at 200.
        runBlocking { repository.registerOrLogin("09120000000", "مشتری نمونه").getOrThrow() }
        launch()
        waitFor("فیلتر روغن")
        barAction(0).performClick()
        waitFor("باشگاه مشتریان")
        compose.onNodeWithText("🥉 مشتری برنزی").assertExists()
        compose.onNodeWithText("امتیاز: 60").assertExists()
        compose.onNodeWithText("140 امتیاز تا مشتری نقره‌ای").assertExists()
    }

    @Test
    fun catalogFileOpensItsUrl() {
        signIn()
        val activity = launch()
        waitFor("دریافت فایل کاتالوگ")
        compose.onNodeWithText("دریافت فایل کاتالوگ").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The URL comes from the server and opens as a view intent.
        assertEquals("https://shop.example/files/catalog.pdf", intent.dataString)
    }

    @Test
    fun catalogFileIsHiddenWhenNotEnabled() {
        signIn()
        serverDown()
        launch()
        // With the server stopped the link never appears, so the test lets the UI settle and then
        // checks that no node carries its label.
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("دریافت فایل کاتالوگ").fetchSemanticsNodes().isEmpty())
    }
}
