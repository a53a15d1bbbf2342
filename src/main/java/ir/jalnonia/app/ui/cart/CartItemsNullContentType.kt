/*
 * A content-type function that ignores its item and always returns null.
 */
package ir.jalnonia.app.ui.cart

object CartItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
