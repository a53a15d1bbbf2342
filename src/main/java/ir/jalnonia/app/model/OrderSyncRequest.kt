/*
 * Order payload for syncing: Gson writes its snake_case keys, and couponCode defaults to null when
 * omitted.
 */
package ir.jalnonia.app.model

import com.google.gson.annotations.SerializedName

data class OrderSyncRequest(
    val mobile: String,
    @SerializedName("client_order_id") val clientOrderId: String,
    @SerializedName("customer_notes") val customerNotes: String,
    @SerializedName("coupon_code") val couponCode: String? = null,
    val items: List<OrderSyncItem>
)
