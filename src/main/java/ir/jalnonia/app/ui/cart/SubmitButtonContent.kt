/*
 * Draws the submit button's inner content from the isSubmitting flag. While it is true, a small
 * white spinner is shown; otherwise a send icon, a gap and the label are shown. Reading
 * isSubmitting.value here recomposes the content when the flag changes, for example when
 * submitCartOrder sets it back to false.
 */
package ir.jalnonia.app.ui.cart

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.SubmitButtonContent(isSubmitting: MutableState<Boolean>) {
    if (isSubmitting.value) {
        // The spinner replaces both the icon and the label, so no text shows while submitting.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        Icon(
            Icons.AutoMirrored.Filled.Send,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(
            "ثبت نهایی سفارش (آفلاین / آنلاین)",
            style = MaterialTheme.typography.labelLarge,
            fontSize = 15.sp
        )
    }
}
