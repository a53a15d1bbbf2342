/*
 * One product line in a cart, keyed by productId.
 */
package ir.jalnonia.app.model

data class CartItem(
    val productId: Long,
    val name: String,
    val sku: String = "",
    val quantity: Int = 1,
    val price: Double = 0.0,
    val imageUrl: String = ""
) {
    /**
     * Computed again on each read, so price 2.5 with quantity 3 gives 7.5.
     */
    val totalPrice: Double get() = price * quantity
}
