package ir.jalnonia.app.ui.catalog

import androidx.compose.runtime.MutableState
import ir.jalnonia.app.data.repository.JalnoniaRepository
import ir.jalnonia.app.model.Category
import ir.jalnonia.app.model.Product
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the cached categories, and the cached products matching the query and the chosen
 * category, into the screen's state.
 */
internal fun loadLocalData(
    scope: CoroutineScope,
    repository: JalnoniaRepository,
    categories: MutableState<List<Category>>,
    searchQuery: MutableState<String>,
    selectedCategoryId: MutableState<Long?>,
    products: MutableState<List<Product>>
) {
    scope.launch {
        categories.value = repository.getCategories()
        products.value = repository.getProducts(searchQuery.value, selectedCategoryId.value)
    }
}
