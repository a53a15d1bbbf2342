package ir.jalnonia.app.ui.cart

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ir.jalnonia.app.data.repository.JalnoniaRepository
import ir.jalnonia.app.model.CartItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Quantity changes and removals go only to the repository; cartItems is never written here.
 */
@Composable
fun LazyItemScope.CartItemContent(
    items: List<CartItem>,
    index: Int,
    repository: JalnoniaRepository,
    scope: CoroutineScope,
    cartItems: MutableState<List<CartItem>>
) {
    val item = items[index]
    CartItemRow(
        item = item,
        onChangeQty = { quantity ->
            scope.launch { repository.updateCartItemQuantity(item.productId, quantity) }
        },
        onRemove = {
            scope.launch { repository.removeFromCart(item.productId) }
        }
    )
}
