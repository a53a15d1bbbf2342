/*
 * The start's host, not a test: Robolectric stands in for the Android device. It creates
 * JalnoniaApplication from the manifest and launches MainActivity, the shop stand-in serves on
 * localhost, and MainActivity's content is shown in a desktop Compose window (laid out right to
 * left, as on a device set to Persian) until that window is closed. Each Toast is printed.
 * Run by `mvn -B test -Pstart` (README).
 */
package host

import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import android.os.Looper
import ir.jalnonia.app.MainActivity
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import javax.swing.WindowConstants
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shop.ShopServer

@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        private val shop = ShopServer()

        /** Before the application is created: its API client reads the server's address once. */
        @JvmStatic
        @BeforeClass
        fun host() {
            // RobolectricTestRunner set headless; nothing has touched AWT yet in this JVM.
            System.setProperty("java.awt.headless", "false")
            shop.start()
            System.setProperty("jalnonia.api.url", shop.baseUrl)
            println("Shop stand-in at ${shop.baseUrl}")
        }
    }

    @Test
    fun run() {
        val activity: ComponentActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = requireNotNull(activity.composeContent)
        val closed = CountDownLatch(1)
        SwingUtilities.invokeAndWait {
            ComposeWindow().apply {
                title = "فروشگاه نمونه"
                defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
                addWindowListener(object : WindowAdapter() {
                    override fun windowClosed(e: WindowEvent) = closed.countDown()
                })
                setContent {
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) { content() }
                }
                setSize(460, 860)
                isVisible = true
            }
        }
        var toasts = 0
        while (!closed.await(50, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount()
                println("Toast: ${ShadowToast.getTextOfLatestToast()}")
            }
        }
        shop.stop()
    }
}
