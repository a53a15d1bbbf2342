package ir.jalnonia.app.ui.catalog

import androidx.compose.runtime.MutableState
import ir.jalnonia.app.model.Category

internal class CategoryChipOnClick(
    private val cat: Category,
    private val selectedCategoryId: MutableState<Long?>,
) : () -> Unit {
    // Tapping the selected category clears the filter, otherwise selects it
    override operator fun invoke() {
        // Matching is by id, so any Category with the selected id toggles it off.
        selectedCategoryId.value = if (selectedCategoryId.value == cat.id) null else cat.id
    }
}
