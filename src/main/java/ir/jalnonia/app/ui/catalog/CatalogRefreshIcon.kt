/*
 * Swaps the catalog refresh icon for a small white spinner while the refresh flag is true.
 */
package ir.jalnonia.app.ui.catalog

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun CatalogRefreshIcon(isRefreshing: MutableState<Boolean>) {
    // The spinner stays until some caller sets this flag back to false. refreshCatalogWithToast
    // does this once refreshCatalog returns, whether or not it succeeded.
    if (isRefreshing.value) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Icon(Icons.Default.Refresh, contentDescription = "همگام\u200cسازی کاتالوگ", tint = Color.White)
    }
}
