package ir.jalnonia.app.data.remote

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Retrofit requires a trailing slash here. The relative paths in ApiService resolve under v1/.
     * The system property jalnonia.api.url, when set, points the app at another server.
     */
    private val BASE_URL = System.getProperty("jalnonia.api.url", "https://shop.example/wp-json/shop/v1/")

    private val okHttpClient: OkHttpClient by lazy {
        // Bodies carry session tokens, so only request lines and status codes are logged
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()
    }

    /**
     * Built once, on first use, and shared across the app over one OkHttp client.
     */
    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
