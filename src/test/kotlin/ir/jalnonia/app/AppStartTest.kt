/*
 * Checks which screen the app opens on, according to the stored session: no session gives the
 * login form, an approved one gives the catalog, and one still awaiting approval gives the pending
 * screen. Each test builds its session through signIn before launch, so the session is in place
 * before MainActivity is created.
 */
package ir.jalnonia.app

import android.app.job.JobScheduler
import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import ir.jalnonia.app.worker.OrderSyncWorker
import org.junit.Assert.assertNotNull
import org.junit.Test

class AppStartTest : AppTest() {
    @Test
    fun withoutSessionTheLoginScreenShowsAndTheSyncIsScheduled() {
        val activity = launch()
        compose.onNodeWithText("شماره موبایل").assertIsDisplayed()
        val scheduler = activity.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        assertNotNull(scheduler.getPendingJob(OrderSyncWorker.JOB_ID))
    }

    @Test
    fun storedActiveUserOpensTheCatalog() {
        signIn()
        launch()
        waitFor("فیلتر روغن")
    }

    @Test
    fun storedPendingUserOpensThePendingScreen() {
        signIn(approved = false)
        launch()
        compose.onNodeWithText("در انتظار تأیید").assertIsDisplayed()
    }
}
