/*
 * Holds an account status payload read from JSON by Gson, which maps snake_case keys such as
 * user_id onto camelCase properties via SerializedName; identity and activation fields are
 * required, while tier fields have defaults.
 */
package ir.jalnonia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Unannotated fields like mobile, points and notice take their property names as JSON keys.
 */
data class StatusResponseData(
    @SerializedName("user_id")
    val userId: Long,

    val mobile: String,

    @SerializedName("full_name")
    val fullName: String,

    val status: String,

    @SerializedName("is_active")
    val isActive: Boolean,

    val points: Int = 0,
    val tier: String = "regular",
    
    @SerializedName("tier_name")
    val tierName: String = "مشتری عادی",
    
    @SerializedName("tier_badge")
    val tierBadge: String = "👤",
    
    @SerializedName("tier_color")
    val tierColor: String = "#1E3A8A",
    
    @SerializedName("total_spent")
    val totalSpent: Double = 0.0,
    
    @SerializedName("next_tier_name")
    val nextTierName: String = "مشتری برنزی",
    
    @SerializedName("next_tier_points")
    val nextTierPoints: Int = 50,
    
    @SerializedName("points_to_next_tier")
    val pointsToNextTier: Int = 50,
    
    @SerializedName("tier_progress")
    val tierProgress: Float = 0f,

    val notice: String? = null
)
