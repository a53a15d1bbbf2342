/*
 * No-argument handler that removes one cart item from the repository, then calls refreshCart with
 * the shared scope and cart-list state.
 */
package ir.jalnonia.app.ui.cart

import androidx.compose.runtime.MutableState

import ir.jalnonia.app.data.repository.JalnoniaRepository
import ir.jalnonia.app.model.CartItem

import kotlinx.coroutines.CoroutineScope

internal class CartRemoveItem(
	private val repository: JalnoniaRepository,
	private val item: CartItem,
	private val scope: CoroutineScope,
	private val cartItems: MutableState<List<CartItem>>
) : Function0<Unit> {
	override fun invoke() {
		// Removal is keyed on the item's productId alone, not on the CartItem instance.
		repository.removeFromCart(item.productId)
		refreshCart(scope, repository, cartItems)
	}

}
