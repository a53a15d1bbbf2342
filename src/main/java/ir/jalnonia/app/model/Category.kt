/*
 * Product category read from JSON, where image_url maps to imageUrl and count defaults to zero.
 */
package ir.jalnonia.app.model

import com.google.gson.annotations.SerializedName

data class Category(
    val id: Long,
    val name: String,
    val slug: String = "",
    val count: Int = 0,
    @SerializedName("image_url") val imageUrl: String = ""
)
