/*
 * Carries one catalog response: categories, products, a product count and an optional catalog
 * file.
 */
package ir.jalnonia.app.model

import com.google.gson.annotations.SerializedName

/**
 * totalProducts is read from the total_products key, not counted from products.
 */
data class CatalogApiResponse(
    val success: Boolean,
    @SerializedName("total_products") val totalProducts: Int,
    val categories: List<Category>,
    val products: List<Product>,
    @SerializedName("catalog_file") val catalogFile: CatalogFile? = null
)
