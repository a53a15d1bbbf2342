/*
 * Covers the orders screen and the background sync. Orders are placed straight through the
 * repository, some while the server is stopped so that they stay pending. The tests then check the
 * list, the manual sync button, the scheduled JobService and the share chooser. Effects on the
 * server side are read back from shop.order by client order id.
 */
package ir.jalnonia.app

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.jalnonia.app.model.OfflineOrder
import ir.jalnonia.app.model.SyncStatus
import ir.jalnonia.app.worker.OrderSyncWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class OrdersTest : AppTest() {
    /** One oil filter in the cart, submitted as an order (sent at once while the server is up). */
    private fun placeOrder(couponCode: String? = null, discount: Double = 0.0): OfflineOrder = runBlocking {
        // A lookup for FO-100 must find exactly one product, the oil filter.
        repository.addToCart(repository.getProducts("FO-100").single())
        repository.submitOfflineOrder("زنگ بزنید", couponCode, discount).getOrThrow()
    }

    private fun openOrders(): MainActivity {
        val activity = launch()
        barAction(1).performClick()
        waitFor("سفارش‌های من")
        return activity
    }

    @Test
    fun listShowsSyncedAndPendingOrders() {
        signIn()
        runBlocking { repository.refreshCatalog().getOrThrow() }
        val synced = placeOrder()
        serverDown()
        placeOrder()
        openOrders()
        // The first order went out while the server was up and shows its server number; the
        // second, placed after the stop, shows as waiting to be sent.
        waitFor("ثبت شد — شماره سفارش: #${synced.serverOrderId}")
        waitFor("در انتظار ارسال به سرور")
    }

    @Test
    fun offlineOrderWithCouponIsSyncedByTheButton() {
        signIn()
        runBlocking { repository.refreshCatalog().getOrThrow() }
        serverDown()
        // 35,000 is a tenth of the single 350,000 oil filter; the server's reply returns the same
        // discount amount.
        val order = placeOrder("OFF10", 35_000.0)
        serverBackUp()
        openOrders()
        waitFor("کد تخفیف: OFF10 (35,000 تومان)")
        compose.onNodeWithContentDescription("همگام‌سازی سفارش‌ها").performClick()
        // The toast counts the orders synced, one here.
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "1 سفارش با سرور همگام شد" }
        waitFor("ثبت شد — شماره سفارش: #", substring = true)
        val received = shop.order(order.clientOrderId)!!
        assertEquals("OFF10", received.request["coupon_code"].asString)
        assertEquals(35_000.0, received.reply["discount_amount"] as Double, 0.0)
    }

    @Test
    fun periodicJobIsScheduledOnceAndSyncsPendingOrders() {
        signIn()
        runBlocking { repository.refreshCatalog().getOrThrow() }
        serverDown()
        val order = placeOrder()
        serverBackUp()

        val app = JalnoniaApplication.instance
        OrderSyncWorker.schedulePeriodicSync(app)
        val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // single() also proves that scheduling left exactly one pending job.
        val job = scheduler.allPendingJobs.single()
        assertTrue(job.isPeriodic)

        val service = Robolectric.setupService(OrderSyncWorker::class.java)
        // onStartJob returns true because the sync goes on in a coroutine; the test waits for
        // jobFinished before checking the order.
        assertTrue(service.onStartJob(null))
        compose.waitUntil(10_000) { shadowOf(service).isJobFinished }
        assertEquals(SyncStatus.SYNCED, runBlocking { repository.getAllOrders() }.single().syncStatus)
        assertTrue(shop.order(order.clientOrderId) != null)
    }

    @Test
    fun shareSendsTheOrderThroughTheChooser() {
        signIn()
        runBlocking { repository.refreshCatalog().getOrThrow() }
        placeOrder()
        val activity = openOrders()
        waitFor("ارسال به کارشناس فروش")
        compose.onNodeWithText("ارسال به کارشناس فروش").performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text lists the product name, SKU and quantity, plus the notes given in placeOrder.
        assertTrue(text, text.contains("فیلتر روغن (کد: FO-100) - تعداد: 1") && text.contains("توضیحات: زنگ بزنید"))
    }
}
