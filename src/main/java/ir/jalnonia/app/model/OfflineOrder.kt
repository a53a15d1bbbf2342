/*
 * A cart order kept on the device with its sync status and, once synced, the server's order id;
 * subtotal and total are computed from the items each time they are read.
 */
package ir.jalnonia.app.model

data class OfflineOrder(
    val clientOrderId: String,
    val items: List<CartItem>,
    val customerNotes: String = "",
    val couponCode: String? = null,
    val discountAmount: Double = 0.0,
    val createdAt: String,
    val syncStatus: SyncStatus = SyncStatus.PENDING,
    val serverOrderId: Long? = null
) {
    /**
     * Sums each item's totalPrice on every access, and an empty list gives 0.0.
     */
    val subtotal: Double get() = items.sumOf { it.totalPrice }

    // Never below zero, as the cart's own final total
    val total: Double get() = maxOf(0.0, subtotal - discountAmount)
}
