/*
 * Acts as the app's single data access point, joining the remote API, the local SQLite helper and
 * the saved session. Auth and status calls store server results in the session, and catalog
 * refresh writes categories and products into SQLite, which the catalog reads and cart operations
 * then use. Cart changes go through this class so the cartCount flow can be recomputed after each
 * write. Orders are written locally as PENDING first, the cart is emptied, and only then is a
 * server sync tried; syncPendingOrders later retries whatever is still pending.
 */
package ir.jalnonia.app.data.repository

import android.content.Context
import ir.jalnonia.app.data.local.AppDatabaseHelper
import ir.jalnonia.app.data.preferences.UserSessionManager
import ir.jalnonia.app.data.remote.ApiClient
import ir.jalnonia.app.model.CartItem
import ir.jalnonia.app.model.CatalogFile
import ir.jalnonia.app.model.Category
import ir.jalnonia.app.model.CouponValidateRequest
import ir.jalnonia.app.model.CouponValidateResponseData
import ir.jalnonia.app.model.OfflineOrder
import ir.jalnonia.app.model.OrderSyncItem
import ir.jalnonia.app.model.OrderSyncRequest
import ir.jalnonia.app.model.Product
import ir.jalnonia.app.model.StatusResponseData
import ir.jalnonia.app.model.SyncStatus
import ir.jalnonia.app.model.User
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class JalnoniaRepository(context: Context) {

    /**
     * This must stay declared above _cartCount, because Kotlin runs property initializers in order
     * and the cart count initializer reads the cart through db.
     */
    private val db = AppDatabaseHelper(context)
    val sessionManager = UserSessionManager(context)
    private val api = ApiClient.apiService

    // Observable cart counts
    private val _cartCount = MutableStateFlow(getCartItemCount())
    /**
     * The starting value comes from a synchronous cart read when the repository is built; after
     * that, each cart method here sets it again.
     */
    val cartCount: StateFlow<Int> = _cartCount.asStateFlow()

    // Fetch user info from local session
    val currentUser: User?
        get() = sessionManager.getCurrentUser()

    // ==========================================
    // AUTH INTEGRATION METHODS
    // ==========================================
    suspend fun registerOrLogin(mobile: String, fullName: String): Result<User> = withContext(Dispatchers.IO) {
        try {
            // device_info is always the same fixed text, whatever the device.
            val response = api.registerLogin(mapOf("mobile" to mobile, "full_name" to fullName, "device_info" to "Android App"))
            if (response.isSuccessful && response.body()?.success == true) {
                // If success is true but data is null, the double-bang throws, and the catch below
                // turns that into a failure.
                val body = response.body()!!.data!!
                val user = User(
                    id = body.userId,
                    mobile = body.mobile,
                    fullName = body.fullName,
                    status = body.status,
                    token = body.token,
                    isActive = body.isActive,
                    points = body.points,
                    tier = body.tier,
                    tierName = body.tierName,
                    tierBadge = body.tierBadge,
                    tierColor = body.tierColor,
                    totalSpent = body.totalSpent,
                    nextTierName = body.nextTierName,
                    nextTierPoints = body.nextTierPoints,
                    pointsToNextTier = body.pointsToNextTier,
                    tierProgress = body.tierProgress
                )
                // The session is saved before returning, so currentUser and later calls such as
                // submitOfflineOrder already see this user.
                sessionManager.saveSession(user)
                Result.success(user)
            } else {
                // The server's own message is used when there is one; otherwise a fallback that
                // includes the HTTP code, such as 500, is used.
                val msg = response.body()?.message ?: "خطا در برقراری ارتباط با سرور (${response.code()})"
                Result.failure(Exception(msg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun checkUserStatus(mobile: String): Result<StatusResponseData> = withContext(Dispatchers.IO) {
        try {
            val response = api.checkStatus(mobile)
            if (response.isSuccessful && response.body()?.success == true) {
                val body = response.body()!!.data!!
                // Status and club fields are written separately into the existing session; nothing
                // here creates a session when none exists.
                sessionManager.updateStatus(body.status)
                sessionManager.updateClubInfo(
                    points = body.points,
                    tier = body.tier,
                    tierName = body.tierName,
                    tierBadge = body.tierBadge,
                    tierColor = body.tierColor,
                    totalSpent = body.totalSpent,
                    nextTierName = body.nextTierName,
                    nextTierPoints = body.nextTierPoints,
                    pointsToNext = body.pointsToNextTier,
                    progress = body.tierProgress
                )
                Result.success(body)
            } else {
                val msg = response.body()?.message ?: "خطا در استعلام وضعیت"
                Result.failure(Exception(msg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ==========================================
    // CATALOG SYNCHRONIZATION
    // ==========================================
    suspend fun refreshCatalog(): Result<Int> = withContext(Dispatchers.IO) {
        try {
            val response = api.getCatalog()
            if (response.isSuccessful && response.body()?.success == true) {
                val body = response.body()!!
                // Write into SQLite local cache
                db.saveCategories(body.categories)
                db.saveProducts(body.products)

                // Update local catalog file configurations
                if (body.catalogFile != null) {
                    // This runs only when the response carries a catalog file, so a missing one
                    // keeps the file that was saved before.
                    sessionManager.saveCatalogFile(body.catalogFile)
                }

                Result.success(body.products.size)
            } else {
                Result.failure(Exception("خطا در دریافت کاتالوگ از سرور"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getCategories(): List<Category> = withContext(Dispatchers.IO) {
        // This reads only the local cache, so it returns whatever the last successful
        // refreshCatalog stored.
        db.getCategories()
    }

    suspend fun getProducts(query: String = "", categoryId: Long? = null): List<Product> = withContext(Dispatchers.IO) {
        // The empty query and null category defaults are passed unchanged to the database helper,
        // which decides how it filters.
        db.getProducts(query, categoryId)
    }

    // ==========================================
    // COUPON VALIDATION INTEGRATION
    // ==========================================
    suspend fun validateCoupon(code: String, cartTotal: Double): Result<CouponValidateResponseData> = withContext(Dispatchers.IO) {
        // Having no session does not stop the request; the mobile field is sent as an empty
        // string.
        val mobile = currentUser?.mobile ?: ""
        try {
            // The code is normalised first, so " save10 " is sent as "SAVE10".
            val response = api.validateCoupon(CouponValidateRequest(code = code.trim().uppercase(), mobile = mobile, cartTotal = cartTotal))
            if (response.isSuccessful && response.body()?.success == true) {
                Result.success(response.body()!!.data!!)
            } else {
                val msg = response.body()?.message ?: "کد تخفیف معتبر نیست."
                Result.failure(Exception(msg))
            }
        } catch (e: Exception) {
            // The original exception is replaced by a plain Exception that keeps only its
            // localized message, or a fallback text when there is none.
            Result.failure(Exception(e.localizedMessage ?: "خطا در اتصال به سرور جهت بررسی تخفیف"))
        }
    }

    // ==========================================
    // CATALOG FILE INTEGRATION
    // ==========================================
    fun getCatalogFileInfo(): CatalogFile? {
        return sessionManager.getCatalogFile()
    }

    /**
     * This never returns a failure: on a server error or exception it falls back to the catalog
     * file cached in the session, which may be null.
     */
    suspend fun fetchCatalogFileInfo(): Result<CatalogFile?> = withContext(Dispatchers.IO) {
        try {
            val response = api.getCatalogFile()
            if (response.isSuccessful && response.body()?.success == true) {
                val file = response.body()!!.data!!
                sessionManager.saveCatalogFile(file)
                Result.success(file)
            } else {
                Result.success(sessionManager.getCatalogFile())
            }
        } catch (e: Exception) {
            Result.success(sessionManager.getCatalogFile())
        }
    }

    // ==========================================
    // SHOPPING CART OPERATIONS (SQLite Local)
    // ==========================================
    fun addToCart(product: Product, quantity: Int = 1) {
        // The count is read again from the database rather than adjusted by quantity, so it
        // matches whatever the helper actually stored.
        db.addToCart(product, quantity)
        _cartCount.value = getCartItemCount()
    }

    fun updateCartQuantity(productId: Long, quantity: Int) {
        db.updateCartQuantity(productId, quantity)
        _cartCount.value = getCartItemCount()
    }

    fun removeFromCart(productId: Long) {
        db.removeFromCart(productId)
        _cartCount.value = getCartItemCount()
    }

    fun clearCart() {
        db.clearCart()
        // The count is set to zero directly, with no database read.
        _cartCount.value = 0
    }

    suspend fun getCartItems(): List<CartItem> = withContext(Dispatchers.IO) {
        db.getCartItems()
    }

    private fun getCartItemCount(): Int {
        // Quantities are summed rather than lines counted, so 2 of one product and 3 of another
        // give 5.
        return db.getCartItems().sumOf { it.quantity }
    }

    // ==========================================
    // ORDER SYNC & OFFLINE ENGINE
    // ==========================================
    suspend fun submitOfflineOrder(customerNotes: String, couponCode: String? = null, discountAmount: Double = 0.0): Result<OfflineOrder> = withContext(Dispatchers.IO) {
        // Without a user or with an empty cart, nothing is stored and the cart is left as it is.
        val user = sessionManager.getCurrentUser()
            ?: return@withContext Result.failure(Exception("لطفاً ابتدا وارد برنامه شوید."))

        val cartItems = db.getCartItems()
        if (cartItems.isEmpty()) {
            return@withContext Result.failure(Exception("سبد خرید شما خالی است."))
        }

        // Generate local offline transaction reference
        val clientOrderId = UUID.randomUUID().toString()
        // createdAt is kept as formatted text in the device locale's default format, not as a
        // numeric time.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        val timestampStr = sdf.format(Date())

        val offlineOrder = OfflineOrder(
            clientOrderId = clientOrderId,
            items = cartItems,
            customerNotes = customerNotes,
            couponCode = couponCode,
            discountAmount = discountAmount,
            createdAt = timestampStr,
            syncStatus = SyncStatus.PENDING
        )

        // Store SQLite offline tracking
        db.insertOfflineOrder(offlineOrder)

        // Empty out current cart since job is successfully logged locally
        db.clearCart()
        // The cart is emptied before the network call; cartItems was already read into memory, so
        // the sync request below still has the items.
        _cartCount.value = 0

        // Attempt immediate cloud sync. If network fails, retain PENDING status!
        try {
            // Only product id and quantity are sent, and discountAmount is not part of the
            // request; on success the server's discount replaces the local one in the result.
            val syncRequestItems = cartItems.map { OrderSyncItem(productId = it.productId, quantity = it.quantity) }
            val response = api.syncOrder(
                OrderSyncRequest(
                    mobile = user.mobile,
                    clientOrderId = clientOrderId,
                    customerNotes = customerNotes,
                    couponCode = couponCode,
                    items = syncRequestItems
                )
            )

            // A server rejection and a thrown exception both still return success with the PENDING
            // order, so callers must check syncStatus to tell whether it reached the server.
            if (response.isSuccessful && response.body()?.success == true) {
                // On success the stored order is marked SYNCED with the server order id, then club
                // info is refreshed; that refresh's own Result is ignored.
                val resData = response.body()!!.data!!
                // Update status to SYNCED
                db.updateOrderSyncStatus(clientOrderId, SyncStatus.SYNCED, resData.orderId)

                // Refresh User status/membership stats from cloud
                checkUserStatus(user.mobile)

                Result.success(offlineOrder.copy(
                    syncStatus = SyncStatus.SYNCED,
                    serverOrderId = resData.orderId,
                    discountAmount = resData.discountAmount
                ))
            } else {
                // API error returned. Keep it PENDING so it's synced later.
                Result.success(offlineOrder)
            }
        } catch (e: Exception) {
            // Network Offline Mode: saved locally as PENDING. Will be synced when connection resumes.
            Result.success(offlineOrder)
        }
    }

    suspend fun syncPendingOrders(): Int = withContext(Dispatchers.IO) {
        // Without a session, or when the user is inactive, no order is sent and 0 is returned.
        val user = sessionManager.getCurrentUser() ?: return@withContext 0
        if (!user.isActive) return@withContext 0

        val pending = db.getPendingOfflineOrders()
        var successCount = 0

        // Each order has its own try, so one failure does not stop the rest; with 3 pending and 2
        // accepted, the result is 2 and the third stays PENDING.
        for (order in pending) {
            try {
                val items = order.items.map { OrderSyncItem(productId = it.productId, quantity = it.quantity) }
                val response = api.syncOrder(
                    OrderSyncRequest(
                        mobile = user.mobile,
                        clientOrderId = order.clientOrderId,
                        customerNotes = order.customerNotes,
                        couponCode = order.couponCode,
                        items = items
                    )
                )

                if (response.isSuccessful && response.body()?.success == true) {
                    val resData = response.body()!!.data!!
                    db.updateOrderSyncStatus(order.clientOrderId, SyncStatus.SYNCED, resData.orderId)
                    successCount++
                }
            } catch (e: Exception) {
                // Skip, network is still likely down
            }
        }

        // Status is refreshed once after the loop, and only when at least one order was accepted.
        if (successCount > 0) {
            checkUserStatus(user.mobile)
        }
        successCount
    }

    suspend fun getAllOrders(): List<OfflineOrder> = withContext(Dispatchers.IO) {
        // This returns every stored order, both synced and pending.
        db.getAllOfflineOrders()
    }
}
