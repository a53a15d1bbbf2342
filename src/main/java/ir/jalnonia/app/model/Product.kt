/*
 * Catalog product model mapped from snake_case JSON keys; every field except id and name has a
 * default, so Kotlin code can build one from those two.
 */
package ir.jalnonia.app.model

import com.google.gson.annotations.SerializedName

data class Product(
    val id: Long,
    val name: String,
    val sku: String = "",
    val price: Double = 0.0,
    @SerializedName("price_html") val priceHtml: String = "",
    val weight: String = "",
    @SerializedName("image_url") val imageUrl: String = "",
    @SerializedName("category_ids") val categoryIds: List<Long> = emptyList(),
    @SerializedName("in_stock") val inStock: Boolean = true,
    val description: String = ""
)
