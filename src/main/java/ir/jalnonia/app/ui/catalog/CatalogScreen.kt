/*
 * Builds the catalog screen from remembered state holders that helper functions fill.
 * loadLocalData reloads categories and matching products whenever the search text or chosen
 * category changes. A one-time effect runs refreshCatalogOnStart and then fetches the catalog-file
 * info. The list shows the user's club badge, the search box, category chips, an optional
 * catalog-file card, and one card per product with an add button. The top bar gets most of the
 * same state objects, and showClubDialog, which it is also given, opens a dialog with the user's
 * tier progress.
 */
package ir.jalnonia.app.ui.catalog

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.jalnonia.app.JalnoniaApplication
import ir.jalnonia.app.model.Category
import ir.jalnonia.app.model.Product
import ir.jalnonia.app.ui.theme.amberSecondary
import ir.jalnonia.app.ui.theme.cardBorderGray
import ir.jalnonia.app.ui.theme.emeraldGreen
import ir.jalnonia.app.ui.theme.navyPrimary
import ir.jalnonia.app.ui.theme.textPrimary
import ir.jalnonia.app.ui.theme.textSecondary
import java.text.DecimalFormat

/**
 * The catalog: the local cache first, then one refresh from the server. Search and category
 * changes reload the list from the cache.
 */
@Composable
fun CatalogScreen(onCartClick: () -> Unit, onOrdersClick: () -> Unit) {
    val context = LocalContext.current
    val repository = JalnoniaApplication.instance.repository
    val scope = rememberCoroutineScope()
    // The formatter is remembered so one DecimalFormat is reused across recompositions. "#,###"
    // groups thousands and drops decimals: 1234567.0 becomes 1,234,567 where the grouping
    // separator is a comma, and 1500.5 rounds half-even to 1,500.
    val formatter = remember { DecimalFormat("#,###") }

    // These stay as MutableState objects instead of delegated vars because they are passed by
    // reference to helpers such as loadLocalData, which write into them.
    val showClubDialog = remember { mutableStateOf(false) }
    val isRefreshing = remember { mutableStateOf(false) }
    val categories = remember { mutableStateOf<List<Category>>(emptyList()) }
    val searchQuery = remember { mutableStateOf("") }
    val selectedCategoryId = remember { mutableStateOf<Long?>(null) }
    val products = remember { mutableStateOf<List<Product>>(emptyList()) }
    // Both values are collected from repository flows, so the cart count and the signed-in user
    // update the screen when they change.
    val cartCount = repository.cartCount.collectAsState()
    val user by repository.sessionManager.currentUserState.collectAsState()
    // The initial value comes from getCatalogFileInfo, called once when first remembered, so the
    // card can show before the server fetch below completes.
    val catalogFile = remember { mutableStateOf(repository.getCatalogFileInfo()) }

    // This effect restarts on every change of the query text or category id. loadLocalData
    // launches into the screen's scope and returns at once, so a restart does not cancel a load
    // already running.
    LaunchedEffect(searchQuery.value, selectedCategoryId.value) {
        loadLocalData(scope, repository, categories, searchQuery, selectedCategoryId, products)
    }
    // Keyed on Unit, this effect runs once each time the screen enters composition.
    LaunchedEffect(Unit) {
        refreshCatalogOnStart(repository, scope, categories, searchQuery, selectedCategoryId, products)
        // This runs after refreshCatalogOnStart returns. A failed fetch yields null, which
        // replaces the earlier info and hides the card.
        catalogFile.value = repository.fetchCatalogFileInfo().getOrNull()
    }

    Scaffold(
        topBar = {
            CatalogTopAppBar(
                onOrdersClick, scope, repository, context, onCartClick, showClubDialog, isRefreshing,
                categories, searchQuery, selectedCategoryId, products, cartCount
            )
        }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.padding(innerPadding).fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The badge item is added only while user is non-null. It joins the badge, the tier
            // name and the points.
            user?.let { u ->
                item {
                    Column { CatalogBadge("${u.tierBadge} ${u.tierName} | ${u.points} امتیاز") }
                }
            }
            item {
                // Each keystroke writes searchQuery, which re-keys the first effect and reloads
                // products from the cache.
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = { searchQuery.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("جستجو با نام یا کد فنی") },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    trailingIcon = { CatalogSearchClearButton(searchQuery) },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp)
                )
            }
            item {
                // The "all" chip comes first, then one chip per category keyed by id. A category
                // chip is selected when its id equals selectedCategoryId, so a null selection
                // highlights none of them.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    item { CatalogAllChip(selectedCategoryId) }
                    items(categories.value, key = { it.id }) { cat ->
                        FilterChip(
                            selected = selectedCategoryId.value == cat.id,
                            onClick = CategoryChipOnClick(cat, selectedCategoryId),
                            label = { Text(cat.name) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = navyPrimary,
                                selectedLabelColor = Color.White,
                            )
                        )
                    }
                }
            }
            // The card is added only when file info exists and its enabled flag is true.
            catalogFile.value?.takeIf { it.enabled }?.let { file ->
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFBEB)),
                        border = BorderStroke(1.dp, amberSecondary)
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Text(file.title, fontWeight = FontWeight.Bold, color = textPrimary)
                            // The description and the update date are each skipped when empty.
                            if (file.description.isNotEmpty()) Text(file.description, fontSize = 12.sp, color = textSecondary)
                            if (file.updatedAt.isNotEmpty()) Text("بروزرسانی: ${file.updatedAt}", fontSize = 11.sp, color = textSecondary)
                            // The button opens fileUrl through an ACTION_VIEW intent, leaving the
                            // installed app that handles that URI to show or fetch the file.
                            OutlinedButton(onClick = {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(file.fileUrl)))
                            }) { Text("دریافت فایل کاتالوگ") }
                        }
                    }
                }
            }
            // The empty message is an extra item, and the items call below still runs with the
            // empty list.
            if (products.value.isEmpty()) {
                item { Text("محصولی یافت نشد.", color = textSecondary, modifier = Modifier.padding(16.dp)) }
            }
            // Product ids are the list keys and must be unique, because LazyColumn rejects
            // duplicate keys.
            items(products.value, key = { it.id }) { product ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    border = BorderStroke(1.dp, cardBorderGray)
                ) {
                    Row(Modifier.padding(12.dp)) {
                        // weight(1f) gives the text column the width left over after the button.
                        Column(Modifier.weight(1f)) {
                            Text(product.name, fontWeight = FontWeight.Bold, color = textPrimary)
                            Text("کد فنی: ${product.sku}", fontSize = 12.sp, color = textSecondary)
                            // The price uses the shared formatter, so 2500000 shows as 2,500,000
                            // before the currency word.
                            Text("${formatter.format(product.price)} تومان", fontWeight = FontWeight.Bold, color = navyPrimary)
                            Text("وزن: ${product.weight}", fontSize = 12.sp, color = textSecondary)
                            // Stock state picks both the word and its colour: green when in stock,
                            // red otherwise.
                            Text(
                                if (product.inStock) "موجود" else "ناموجود",
                                fontSize = 12.sp,
                                color = if (product.inStock) emeraldGreen else Color.Red
                            )
                        }
                        Spacer(Modifier.width(8.dp))
                        // The add button appears for every product, in stock or not, and calls
                        // addToCart directly on click without a coroutine.
                        Button(
                            onClick = { repository.addToCart(product) },
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = navyPrimary)
                        ) { Text("افزودن") }
                    }
                }
            }
        }
    }

    // The dialog is composed outside the Scaffold while showClubDialog is true. Both a dismiss
    // request and the close button set the flag back to false.
    if (showClubDialog.value) {
        // user is copied to a local val because a delegated property cannot be smart-cast. With no
        // user, the dialog shows only its title and close button.
        val u = user
        AlertDialog(
            onDismissRequest = { showClubDialog.value = false },
            confirmButton = { TextButton(onClick = { showClubDialog.value = false }) { Text("بستن") } },
            title = { Text("باشگاه مشتریان", fontWeight = FontWeight.Bold) },
            text = {
                if (u != null) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("${u.tierBadge} ${u.tierName}", fontWeight = FontWeight.Bold, color = textPrimary)
                        Text("امتیاز: ${u.points}")
                        Text("مجموع خرید: ${formatter.format(u.totalSpent)} تومان")
                        Spacer(Modifier.height(4.dp))
                        // tierProgress is passed as a lambda so the bar reads it when drawn. The
                        // indicator clamps values outside 0..1.
                        LinearProgressIndicator(progress = { u.tierProgress }, modifier = Modifier.fillMaxWidth(), color = amberSecondary)
                        // This line shows the points still needed and the name of the next tier.
                        Text("${u.pointsToNextTier} امتیاز تا ${u.nextTierName}", fontSize = 12.sp, color = textSecondary)
                    }
                }
            }
        )
    }
}
