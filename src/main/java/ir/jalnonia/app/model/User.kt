/*
 * Holds a user with its token plus the loyalty tier fields that StatusResponseData also carries.
 */
package ir.jalnonia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps the defaults
 * for absent keys; unannotated fields such as fullName and isActive use camelCase JSON keys.
 */
data class User(
    val id: Long = 0,
    val mobile: String = "",
    val fullName: String = "",
    val status: String = "pending",
    val token: String = "",
    val isActive: Boolean = false,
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
    val tierProgress: Float = 0f
)
