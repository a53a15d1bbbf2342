/*
 * One order line sent for sync: the product id as product_id and its quantity.
 */
package ir.jalnonia.app.model

import com.google.gson.annotations.SerializedName

data class OrderSyncItem(
    @SerializedName("product_id") val productId: Long,
    val quantity: Int
)
