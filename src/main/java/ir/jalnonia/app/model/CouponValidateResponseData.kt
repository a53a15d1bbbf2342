/*
 * Coupon validation result holding the discount type and value, the discount amount, the new total
 * and a message, with snake_case JSON keys mapped by SerializedName.
 */
package ir.jalnonia.app.model

import com.google.gson.annotations.SerializedName

data class CouponValidateResponseData(
    val code: String,
    @SerializedName("discount_type") val discountType: String,
    @SerializedName("discount_value") val discountValue: Double,
    @SerializedName("discount_amount") val discountAmount: Double,
    @SerializedName("new_total") val newTotal: Double,
    val message: String
)
