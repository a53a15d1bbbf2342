/*
 * Picks the 16dp icon for a cart row's decrease control from the item's quantity: a red delete
 * icon at quantity one, and a plain minus icon otherwise.
 */
package ir.jalnonia.app.ui.cart

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.jalnonia.app.model.CartItem

private class CartItemRowIcon(private val item: CartItem) {
	@Composable
	operator fun invoke() {
		// At quantity one, decreasing removes the item, so a delete icon is shown instead.
		if (item.quantity == 1) {
			Icon(
				Icons.Filled.Delete,
				contentDescription = "حذف",
				tint = MaterialTheme.colorScheme.error,
				modifier = Modifier.size(16.dp)
			)
		} else {
			// Any quantity other than one lands here, including zero or negative values, which
			// also get the minus icon.
			Icon(
				Icons.Filled.Remove,
				contentDescription = "کاهش",
				modifier = Modifier.size(16.dp)
			)
		}
	}

}
