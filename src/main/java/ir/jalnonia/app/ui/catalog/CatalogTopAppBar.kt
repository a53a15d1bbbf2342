/*
 * Builds the catalog top bar with a title and four actions: one opens the club dialog by setting a
 * shared flag, two hand off to the caller's orders and cart callbacks, and one starts a catalog
 * reload. The bar keeps no state of its own; every MutableState, the repository, the context and
 * the coroutine scope come from the caller and are passed on to refreshCatalogWithToast,
 * CatalogRefreshIcon and CartBadgedButton.
 */
package ir.jalnonia.app.ui.catalog

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Stars
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import ir.jalnonia.app.data.repository.JalnoniaRepository
import ir.jalnonia.app.model.Category
import ir.jalnonia.app.model.Product
import ir.jalnonia.app.ui.theme.navyPrimary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The opt-in is needed because TopAppBar is marked experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CatalogTopAppBar(
    onNavigateToOrders: () -> Unit,
    scope: CoroutineScope,
    repository: JalnoniaRepository,
    context: Context,
    onNavigateToCart: () -> Unit,
    showClubDialog: MutableState<Boolean>,
    isRefreshing: MutableState<Boolean>,
    categories: MutableState<List<Category>>,
    searchQuery: MutableState<String>,
    selectedCategoryId: MutableState<Long?>,
    products: MutableState<List<Product>>,
    cartCount: State<Int>,
) {
    TopAppBar(
        title = {
            Text(
                text = "فروشگاه نمونه",
                fontWeight = FontWeight.ExtraBold,
                fontSize = 16.sp,
                color = Color.White,
            )
        },
        actions = {
            IconButton(onClick = {
                showClubDialog.value = true
            }) {
                // The click only sets showClubDialog to true; showing and dismissing the dialog
                // happen wherever the caller reads that flag.
                Icon(Icons.Default.Stars, contentDescription = null, tint = Color.White)
            }
            IconButton(onClick = onNavigateToOrders) {
                // Navigation to orders is left entirely to the caller's callback.
                Icon(Icons.Default.Receipt, contentDescription = null, tint = Color.White)
            }
            IconButton(onClick = {
                isRefreshing.value = true
                scope.launch {
                    // isRefreshing is already true before this coroutine starts, so the icon
                    // changes on the same tap. Nothing here ignores taps during a load, so each
                    // tap launches another refresh.
                    refreshCatalogWithToast(repository, isRefreshing, context, scope, categories, searchQuery, selectedCategoryId, products)
                }
            }) {
                // The icon gets the State itself, so it can follow later changes to isRefreshing
                // without this bar passing it a new value.
                CatalogRefreshIcon(isRefreshing)
            }
            IconButton(onClick = onNavigateToCart) {
                // CartBadgedButton gets the State rather than its value, so the count is read
                // inside it instead of in this bar.
                CartBadgedButton(cartCount)
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = navyPrimary,
        ),
    )
}
