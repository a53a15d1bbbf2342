/*
 * Generic wrapper that pairs a success flag with optional typed data and a message.
 */
package ir.jalnonia.app.model

data class BaseApiResponse<T>(
    val success: Boolean,
    val data: T? = null,
    val message: String? = null
)
