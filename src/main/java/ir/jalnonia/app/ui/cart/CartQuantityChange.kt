/*
 * Callable handler that sets one cart item's quantity in the repository and then calls refreshCart
 * with the shared scope and cart-list state.
 */
package ir.jalnonia.app.ui.cart

import androidx.compose.runtime.MutableState

import ir.jalnonia.app.data.repository.JalnoniaRepository
import ir.jalnonia.app.model.CartItem

import kotlinx.coroutines.CoroutineScope

internal class CartQuantityChange(
	private val repository: JalnoniaRepository,
	private val item: CartItem,
	private val scope: CoroutineScope,
	private val cartItems: MutableState<List<CartItem>>
) : Function1<Int, Unit> {
	override fun invoke(quantity: Int) {
		repository.updateCartQuantity(item.productId, quantity)
		// Called after the repository update, so whatever refreshCart writes into cartItems comes
		// after the change.
		refreshCart(scope, repository, cartItems)
	}

}
