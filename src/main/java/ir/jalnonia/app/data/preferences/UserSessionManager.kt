/*
 * Keeps the signed-in user's profile, loyalty-club figures and catalog PDF details in one private
 * SharedPreferences file, and mirrors the user part in a StateFlow. Each user write goes to prefs
 * first, then the flow value is rebuilt by reading everything back through getCurrentUser, so
 * observers see the stored values with their defaults applied. A stored mobile number marks a
 * session, and without one the user reads as null. Catalog data sits beside the session keys but
 * is never published on the flow.
 */
package ir.jalnonia.app.data.preferences

import android.content.Context
import android.content.SharedPreferences
import ir.jalnonia.app.model.CatalogFile
import ir.jalnonia.app.model.User
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class UserSessionManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREF_NAME = "jalnonia_user_session"

        private const val KEY_USER_ID = "user_id"
        private const val KEY_MOBILE = "mobile"
        private const val KEY_FULL_NAME = "full_name"
        private const val KEY_STATUS = "status"
        private const val KEY_TOKEN = "token"
        
        private const val KEY_POINTS = "user_points"
        private const val KEY_TIER = "user_tier"
        private const val KEY_TIER_NAME = "user_tier_name"
        private const val KEY_TIER_BADGE = "user_tier_badge"
        private const val KEY_TIER_COLOR = "user_tier_color"
        
        // SharedPreferences has no double type, so totalSpent is stored as the raw bits of the
        // Double in a Long slot. Double.fromBits restores the exact value, and the 0L default
        // decodes to 0.0.
        private const val KEY_TOTAL_SPENT = "user_total_spent"
        private const val KEY_NEXT_TIER_NAME = "next_tier_name"
        private const val KEY_NEXT_TIER_POINTS = "next_tier_points"
        private const val KEY_POINTS_TO_NEXT = "points_to_next"
        private const val KEY_TIER_PROGRESS = "tier_progress"
        
        // Catalog PDF keys
        private const val KEY_PDF_URL = "pdf_url"
        private const val KEY_PDF_TITLE = "pdf_title"
        private const val KEY_PDF_ENABLED = "pdf_enabled"
        private const val KEY_PDF_DESC = "pdf_desc"
        private const val KEY_PDF_UPDATED = "pdf_updated"
    }

    /**
     * Set from storage at construction, so a session saved in an earlier run is emitted at once.
     * This depends on prefs being declared above, because property initialisers run in order.
     */
    private val _currentUserState = MutableStateFlow<User?>(getCurrentUser())
    val currentUserState: StateFlow<User?> = _currentUserState.asStateFlow()

    /**
     * This is the same test getCurrentUser uses, so the result is true exactly when getCurrentUser
     * returns non-null.
     */
    fun isLoggedIn(): Boolean {
        return prefs.getString(KEY_MOBILE, null) != null
    }

    fun getCurrentUser(): User? {
        val mobile = prefs.getString(KEY_MOBILE, null) ?: return null
        // A missing status falls back to "pending", which makes isActive false. Only the exact
        // string "active" yields true.
        val status = prefs.getString(KEY_STATUS, "pending") ?: "pending"
        // Each field falls back to its default when its key is absent, for example after only
        // updateStatus has run. The ?: fallbacks exist only because getString's return type is
        // nullable.
        return User(
            id = prefs.getLong(KEY_USER_ID, 0L),
            mobile = mobile,
            fullName = prefs.getString(KEY_FULL_NAME, "") ?: "",
            status = status,
            token = prefs.getString(KEY_TOKEN, "") ?: "",
            isActive = status == "active",
            points = prefs.getInt(KEY_POINTS, 0),
            tier = prefs.getString(KEY_TIER, "regular") ?: "regular",
            tierName = prefs.getString(KEY_TIER_NAME, "مشتری عادی") ?: "مشتری عادی",
            tierBadge = prefs.getString(KEY_TIER_BADGE, "👤") ?: "👤",
            tierColor = prefs.getString(KEY_TIER_COLOR, "#1E3A8A") ?: "#1E3A8A",
            totalSpent = Double.fromBits(prefs.getLong(KEY_TOTAL_SPENT, 0L)),
            nextTierName = prefs.getString(KEY_NEXT_TIER_NAME, "مشتری برنزی") ?: "مشتری برنزی",
            nextTierPoints = prefs.getInt(KEY_NEXT_TIER_POINTS, 50),
            pointsToNextTier = prefs.getInt(KEY_POINTS_TO_NEXT, 50),
            tierProgress = prefs.getFloat(KEY_TIER_PROGRESS, 0.0f)
        )
    }

    /**
     * All user fields are written in one editor batch. apply() updates the in-memory map at once
     * and writes to disk in the background, so the getCurrentUser call below already sees the new
     * values.
     */
    fun saveSession(user: User) {
        prefs.edit()
            .putLong(KEY_USER_ID, user.id)
            .putString(KEY_MOBILE, user.mobile)
            .putString(KEY_FULL_NAME, user.fullName)
            .putString(KEY_STATUS, user.status)
            .putString(KEY_TOKEN, user.token)
            .putInt(KEY_POINTS, user.points)
            .putString(KEY_TIER, user.tier)
            .putString(KEY_TIER_NAME, user.tierName)
            .putString(KEY_TIER_BADGE, user.tierBadge)
            .putString(KEY_TIER_COLOR, user.tierColor)
            .putLong(KEY_TOTAL_SPENT, user.totalSpent.toRawBits())
            .putString(KEY_NEXT_TIER_NAME, user.nextTierName)
            .putInt(KEY_NEXT_TIER_POINTS, user.nextTierPoints)
            .putInt(KEY_POINTS_TO_NEXT, user.pointsToNextTier)
            .putFloat(KEY_TIER_PROGRESS, user.tierProgress)
            .apply()
        
        // The flow is rebuilt from prefs instead of being assigned user, so observers get exactly
        // what a later cold start would read.
        _currentUserState.value = getCurrentUser()
    }

    fun updateStatus(status: String) {
        prefs.edit().putString(KEY_STATUS, status).apply()
        _currentUserState.value = getCurrentUser()
    }

    /**
     * Only the club fields change; id, mobile, name, status and token are left as they are. If no
     * mobile is stored, the write still happens but the flow stays null, because getCurrentUser
     * finds no session.
     */
    fun updateClubInfo(
        points: Int,
        tier: String,
        tierName: String,
        tierBadge: String,
        tierColor: String,
        totalSpent: Double,
        nextTierName: String,
        nextTierPoints: Int,
        pointsToNext: Int,
        progress: Float
    ) {
        prefs.edit()
            .putInt(KEY_POINTS, points)
            .putString(KEY_TIER, tier)
            .putString(KEY_TIER_NAME, tierName)
            .putString(KEY_TIER_BADGE, tierBadge)
            .putString(KEY_TIER_COLOR, tierColor)
            .putLong(KEY_TOTAL_SPENT, totalSpent.toRawBits())
            .putString(KEY_NEXT_TIER_NAME, nextTierName)
            .putInt(KEY_NEXT_TIER_POINTS, nextTierPoints)
            .putInt(KEY_POINTS_TO_NEXT, pointsToNext)
            .putFloat(KEY_TIER_PROGRESS, progress)
            .apply()
        
        _currentUserState.value = getCurrentUser()
    }

    // Catalog Data Support
    fun saveCatalogFile(catalogFile: CatalogFile) {
        prefs.edit()
            .putBoolean(KEY_PDF_ENABLED, catalogFile.enabled)
            .putString(KEY_PDF_TITLE, catalogFile.title)
            .putString(KEY_PDF_URL, catalogFile.fileUrl)
            .putString(KEY_PDF_DESC, catalogFile.description)
            .putString(KEY_PDF_UPDATED, catalogFile.updatedAt)
            .apply()
    }

    /**
     * With nothing saved, this returns a disabled entry with an empty URL, description and date,
     * plus a built-in default title.
     */
    fun getCatalogFile(): CatalogFile {
        return CatalogFile(
            enabled = prefs.getBoolean(KEY_PDF_ENABLED, false),
            title = prefs.getString(KEY_PDF_TITLE, "کاتالوگ جامع قطعات و لیست قیمت بازرگانی آرمان نیک") ?: "",
            fileUrl = prefs.getString(KEY_PDF_URL, "") ?: "",
            description = prefs.getString(KEY_PDF_DESC, "") ?: "",
            updatedAt = prefs.getString(KEY_PDF_UPDATED, "") ?: ""
        )
    }

    fun clearSession() {
        // clear() removes every key in the file, the catalog ones included. The flow is set to
        // null directly, since getCurrentUser would return null anyway.
        prefs.edit().clear().apply()
        _currentUserState.value = null
    }
}
