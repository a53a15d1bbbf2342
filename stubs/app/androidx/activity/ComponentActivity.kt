package androidx.activity

import android.app.Activity
import androidx.compose.runtime.Composable

/**
 * Stand-in for androidx.activity.ComponentActivity (AndroidX is not served here).
 * setContent stores the composable; a test's Compose rule or the start's desktop window renders it.
 */
open class ComponentActivity : Activity() {
    var composeContent: (@Composable () -> Unit)? = null
}

/** Stand-in for androidx.activity.enableEdgeToEdge: nothing to do on a host JVM. */
fun ComponentActivity.enableEdgeToEdge() {}
