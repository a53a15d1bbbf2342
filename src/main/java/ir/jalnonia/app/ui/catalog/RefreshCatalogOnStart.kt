package ir.jalnonia.app.ui.catalog

import androidx.compose.runtime.MutableState
import ir.jalnonia.app.data.repository.JalnoniaRepository
import ir.jalnonia.app.model.Category
import ir.jalnonia.app.model.Product
import kotlinx.coroutines.CoroutineScope

/**
 * Checks the current user's status (if a mobile number is known), refreshes the catalog
 * and reloads the local data when the refresh succeeds.
 */
internal suspend fun refreshCatalogOnStart(
    repository: JalnoniaRepository,
    scope: CoroutineScope,
    categories: MutableState<List<Category>>,
    searchQuery: MutableState<String>,
    selectedCategoryId: MutableState<Long?>,
    products: MutableState<List<Product>>
) {
    // The status check runs only when a current user with a non-empty mobile exists. Its result is
    // ignored, and it always completes before the catalog refresh starts.
    repository.currentUser?.takeIf { it.mobile.isNotEmpty() }?.let { repository.checkUserStatus(it.mobile) }
    val refreshResult = repository.refreshCatalog()
    // On failure the shown lists stay as they were and no message appears.
    if (refreshResult.isSuccess) loadLocalData(scope, repository, categories, searchQuery, selectedCategoryId, products)
}
