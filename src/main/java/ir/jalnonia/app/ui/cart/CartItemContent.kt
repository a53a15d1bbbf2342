/*
 * Shows one cart row in a lazy list, picking the item by index and building its quantity and
 * remove callbacks from the shared repository, scope and cartItems state.
 */
package ir.jalnonia.app.ui.cart

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ir.jalnonia.app.data.repository.JalnoniaRepository
import ir.jalnonia.app.model.CartItem
import kotlinx.coroutines.CoroutineScope

/**
 * Quantity changes and removals go to the repository, then cartItems is reloaded from it.
 */
@Composable
fun LazyItemScope.CartItemContent(
    items: List<CartItem>,
    index: Int,
    repository: JalnoniaRepository,
    scope: CoroutineScope,
    cartItems: MutableState<List<CartItem>>
) {
    // Throws IndexOutOfBoundsException when index is outside items, so index must come from this
    // same list.
    val item = items[index]
    CartItemRow(
        item = item,
        onQuantityChange = CartQuantityChange(repository, item, scope, cartItems),
        onRemove = CartRemoveItem(repository, item, scope, cartItems)
    )
}
