/*
 * Wraps a navigation callback in a gray back-arrow icon button. Invoking the instance emits the
 * button, and a tap calls the callback given at construction.
 */
package ir.jalnonia.app.ui.cart

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class CartBackButton(private val onNavigateBack: () -> Unit) {
	@Composable
	operator fun invoke() {
		IconButton(onClick = onNavigateBack) {
			Icon(
				Icons.AutoMirrored.Filled.ArrowBack,
				contentDescription = "بازگشت",
				tint = Color.Gray
			)
		}
	}

}
