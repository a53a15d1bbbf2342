/*
 * Declares the server endpoints as suspend Retrofit calls. ApiClient builds the implementation and
 * resolves each relative path against its base URL, so adding a leading slash would drop the v1
 * prefix. Each call returns the raw Response, which leaves callers to check the HTTP status and a
 * possibly null body. Most replies are wrapped in BaseApiResponse, but getCatalog uses its own
 * CatalogApiResponse.
 */
package ir.jalnonia.app.data.remote

import ir.jalnonia.app.model.AuthResponseData
import ir.jalnonia.app.model.BaseApiResponse
import ir.jalnonia.app.model.CatalogApiResponse
import ir.jalnonia.app.model.CatalogFile
import ir.jalnonia.app.model.CouponValidateRequest
import ir.jalnonia.app.model.CouponValidateResponseData
import ir.jalnonia.app.model.OrderSyncRequest
import ir.jalnonia.app.model.OrderSyncResponseData
import ir.jalnonia.app.model.StatusResponseData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    // Authentication Endpoints
    @POST("auth/register-login")
    suspend fun registerLogin(@Body request: Map<String, String>): Response<BaseApiResponse<AuthResponseData>>

    /**
     * The mobile number goes in the query string, as in auth/status?mobile=value, and Retrofit
     * URL-encodes it.
     */
    @GET("auth/status")
    suspend fun checkStatus(
        @Query("mobile") mobile: String
    ): Response<BaseApiResponse<StatusResponseData>>

    // Orders & Sync Endpoints
    @POST("orders/sync")
    suspend fun syncOrder(@Body request: OrderSyncRequest): Response<BaseApiResponse<OrderSyncResponseData>>

    // Coupon Validator Endpoint
    @POST("coupons/validate")
    suspend fun validateCoupon(@Body request: CouponValidateRequest): Response<BaseApiResponse<CouponValidateResponseData>>

    // Get Catalog Products
    @GET("catalog")
    suspend fun getCatalog(): Response<CatalogApiResponse>

    // Get Catalog File
    @GET("catalog-file")
    suspend fun getCatalogFile(): Response<BaseApiResponse<CatalogFile>>
}
