@file:JvmName("StandInComponentActivityKt")

package androidx.activity.compose

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import java.awt.AWTEvent
import java.awt.EventQueue
import java.awt.Toolkit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Stand-in for androidx.activity.compose.setContent: it stores the content, wrapped so that
 * LocalContext.current is this activity, for whatever renders it (a test's Compose rule or the
 * start's desktop window).
 */
@Suppress("UNUSED_PARAMETER")
fun ComponentActivity.setContent(
    parent: CompositionContext? = null,
    content: @Composable () -> Unit,
) {
    AwtLooper.install()
    val activity: Context = this
    composeContent = {
        CompositionLocalProvider(LocalContext provides activity) { content() }
    }
}

/**
 * Desktop Compose runs composition, input and rememberCoroutineScope on the AWT event thread,
 * where Android code such as Toast.makeText needs a Looper. That thread can end when idle and
 * start again, so this queue prepares a Looper on whichever thread dispatches an event.
 */
private object AwtLooper {
    private val installed = AtomicBoolean(false)

    fun install() {
        if (!installed.compareAndSet(false, true)) return
        Toolkit.getDefaultToolkit().systemEventQueue.push(object : EventQueue() {
            override fun dispatchEvent(event: AWTEvent) {
                if (Looper.myLooper() == null) Looper.prepare()
                super.dispatchEvent(event)
            }
        })
    }
}
