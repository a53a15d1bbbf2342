/*
 * Shows a chip that removes the category filter by writing null into the shared selectedCategoryId
 * state, the same state that category chips set to an id.
 */
package ir.jalnonia.app.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import ir.jalnonia.app.ui.theme.navyPrimary

@Composable
internal fun LazyItemScope.CatalogAllChip(selectedCategoryId: MutableState<Long?>) {
    // Null in the shared state means no filter, so this chip shows as selected exactly then.
    val isAllSelected = selectedCategoryId.value == null
    FilterChip(
        selected = isAllSelected,
        onClick = { selectedCategoryId.value = null },
        label = {
            Text("همه")
        },
        colors =
            FilterChipDefaults.filterChipColors(
                selectedContainerColor = navyPrimary,
                selectedLabelColor = Color.White,
            ),
    )
}
