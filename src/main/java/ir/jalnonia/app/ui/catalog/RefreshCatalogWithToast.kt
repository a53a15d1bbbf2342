package ir.jalnonia.app.ui.catalog

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ir.jalnonia.app.data.repository.JalnoniaRepository
import ir.jalnonia.app.model.Category
import ir.jalnonia.app.model.Product
import kotlinx.coroutines.CoroutineScope

/**
 * Checks the current user's status (if a mobile number is known), refreshes the catalog,
 * clears the refreshing flag and reports the outcome with a toast.
 */
internal suspend fun refreshCatalogWithToast(
    repository: JalnoniaRepository,
    isRefreshing: MutableState<Boolean>,
    context: Context,
    scope: CoroutineScope,
    categories: MutableState<List<Category>>,
    searchQuery: MutableState<String>,
    selectedCategoryId: MutableState<Long?>,
    products: MutableState<List<Product>>
) {
    repository.currentUser?.takeIf { it.mobile.isNotEmpty() }?.let { repository.checkUserStatus(it.mobile) }
    val refreshResult = repository.refreshCatalog()
    // Cleared before the result is inspected, so the spinner stops whether the refresh succeeded
    // or failed.
    isRefreshing.value = false
    // On success the returned total goes into the toast and the local lists are reloaded.
    // Otherwise the current lists stay and only the offline-cache toast appears.
    refreshResult.getOrNull()?.let { total ->
        Toast.makeText(context, "${total} محصول با سرور همگام شد", Toast.LENGTH_SHORT).show()
        loadLocalData(scope, repository, categories, searchQuery, selectedCategoryId, products)
    } ?: Toast.makeText(context, "بروزرسانی از کش آفلاین انجام شد", Toast.LENGTH_SHORT).show()
}
