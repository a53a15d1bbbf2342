/*
 * Shows a clear button only while the shared search query holds text; tapping it empties the
 * query, so the button is gone on the next recomposition.
 */
package ir.jalnonia.app.ui.catalog

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun CatalogSearchClearButton(searchQuery: MutableState<String>) {
    if (searchQuery.value.isNotEmpty()) {
        IconButton(onClick = {
            searchQuery.value = ""
        }) {
            Icon(Icons.Default.Clear, contentDescription = null)
        }
    }
}
