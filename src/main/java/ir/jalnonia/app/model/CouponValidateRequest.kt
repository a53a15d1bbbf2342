/*
 * Request body carrying a coupon code, mobile and cart total, which is sent as cart_total.
 */
package ir.jalnonia.app.model

import com.google.gson.annotations.SerializedName

data class CouponValidateRequest(
    val code: String,
    val mobile: String,
    @SerializedName("cart_total") val cartTotal: Double
)
