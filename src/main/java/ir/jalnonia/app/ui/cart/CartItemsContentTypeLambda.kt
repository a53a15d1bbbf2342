/*
 * Turns a per-item content-type function into the index-based form a lazy list expects.
 */
package ir.jalnonia.app.ui.cart

class CartItemsContentTypeLambda<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
