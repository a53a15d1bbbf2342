/*
 * Server reply to an order sync, mapped from snake_case keys; it echoes clientOrderId and reports
 * status, total, discount and points earned.
 */
package ir.jalnonia.app.model

import com.google.gson.annotations.SerializedName

data class OrderSyncResponseData(
    @SerializedName("order_id") val orderId: Long,
    @SerializedName("client_order_id") val clientOrderId: String,
    val status: String,
    val total: Double = 0.0,
    @SerializedName("discount_amount") val discountAmount: Double = 0.0,
    @SerializedName("points_earned") val pointsEarned: Int = 0,
    val message: String
)
