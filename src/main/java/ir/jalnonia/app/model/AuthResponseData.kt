/*
 * Holds a signed-in user's identity, session token and loyalty-tier status as parsed from JSON,
 * with SerializedName mapping the snake_case keys onto the camelCase properties.
 */
package ir.jalnonia.app.model

import com.google.gson.annotations.SerializedName

/**
 * If the object is built with only the required fields, it starts at the lowest tier with zero
 * points and zero spending, 50 points to the next tier and zero progress; notice is the only
 * nullable field.
 */
data class AuthResponseData(
    @SerializedName("user_id") val userId: Long,
    val mobile: String,
    @SerializedName("full_name") val fullName: String,
    val status: String,
    val token: String,
    @SerializedName("is_active") val isActive: Boolean,
    val points: Int = 0,
    val tier: String = "regular",
    @SerializedName("tier_name") val tierName: String = "مشتری عادی",
    @SerializedName("tier_badge") val tierBadge: String = "👤",
    @SerializedName("tier_color") val tierColor: String = "#1E3A8A",
    @SerializedName("total_spent") val totalSpent: Double = 0.0,
    @SerializedName("next_tier_name") val nextTierName: String = "مشتری برنزی",
    @SerializedName("next_tier_points") val nextTierPoints: Int = 50,
    @SerializedName("points_to_next_tier") val pointsToNextTier: Int = 50,
    @SerializedName("tier_progress") val tierProgress: Float = 0f,
    val notice: String? = null
)
