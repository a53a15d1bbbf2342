/*
 * Describes a downloadable catalog read from JSON, with snake_case keys such as file_url mapped
 * through SerializedName.
 */
package ir.jalnonia.app.model

import com.google.gson.annotations.SerializedName

data class CatalogFile(
    val enabled: Boolean = false,
    val title: String = "کاتالوگ جامع قطعات و لیست قیمت بازرگانی نمونه",
    @SerializedName("file_url") val fileUrl: String = "",
    val description: String = "",
    @SerializedName("updated_at") val updatedAt: String = ""
)
