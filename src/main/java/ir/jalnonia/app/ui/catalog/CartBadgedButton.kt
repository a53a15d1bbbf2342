/*
 * Shows a white shopping-cart icon in a BadgedBox whose amber badge carries the cart count.
 */
package ir.jalnonia.app.ui.catalog

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import ir.jalnonia.app.ui.theme.amberSecondary

@Composable
internal fun CartBadgedButton(cartCount: State<Int>) {
    BadgedBox(
        badge = {
            if (cartCount.value > 0) {
                Badge(containerColor = amberSecondary, contentColor = Color.White) {
                    Text(cartCount.value.toString())
                }
            }
        }
    ) {
        Icon(Icons.Default.ShoppingCart, contentDescription = "سبد خرید", tint = Color.White)
    }
}
