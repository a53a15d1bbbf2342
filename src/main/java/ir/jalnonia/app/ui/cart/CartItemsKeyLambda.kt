/*
 * Turns a per-item key function into an index-based lookup over items.
 */
package ir.jalnonia.app.ui.cart

class CartItemsKeyLambda<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
