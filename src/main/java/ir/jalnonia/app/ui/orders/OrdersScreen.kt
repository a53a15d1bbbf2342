/*
 * Loads the stored orders into a remembered list on entry and renders each as a card. A card shows
 * the date, sync status, items, notes, coupon, total and a share button. The top bar's sync button
 * runs syncPendingOrders in a coroutine, shows a toast with the returned count, then reloads the
 * list so the cards show the new statuses. isSyncing disables that button and swaps its icon for a
 * spinner for the length of the call.
 */
package ir.jalnonia.app.ui.orders

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.jalnonia.app.JalnoniaApplication
import ir.jalnonia.app.model.OfflineOrder
import ir.jalnonia.app.model.SyncStatus
import ir.jalnonia.app.ui.cart.ShareOrderButtonContent
import ir.jalnonia.app.ui.theme.amberSecondary
import ir.jalnonia.app.ui.theme.cardBorderGray
import ir.jalnonia.app.ui.theme.emeraldGreen
import ir.jalnonia.app.ui.theme.navyPrimary
import ir.jalnonia.app.ui.theme.textPrimary
import ir.jalnonia.app.ui.theme.textSecondary
import java.text.DecimalFormat
import kotlinx.coroutines.launch

/**
 * Every stored order, newest first, with its sync state. The sync button sends the pending ones.
 */
@Composable
fun OrdersScreen(onBack: () -> Unit) {
    // The context is needed for the toast and is also handed to each order's share button.
    val context = LocalContext.current
    val repository = JalnoniaApplication.instance.repository
    val scope = rememberCoroutineScope()
    val formatter = remember { DecimalFormat("#,###") }
    // The list starts empty, so the empty-state text shows until the first getAllOrders call
    // returns.
    var orders by remember { mutableStateOf<List<OfflineOrder>>(emptyList()) }
    var isSyncing by remember { mutableStateOf(false) }

    // Keyed on Unit, this runs once per entry into composition. Besides this, the list is reloaded
    // only after a sync.
    LaunchedEffect(Unit) {
        orders = repository.getAllOrders()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("سفارش‌های من", color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowForward, contentDescription = "بازگشت", tint = Color.White)
                    }
                },
                actions = {
                    IconButton(
                        onClick = {
                            isSyncing = true
                            scope.launch {
                                // The returned count is shown as is, so 3 gives "3 سفارش با سرور
                                // همگام شد", and 0 still shows a toast.
                                val synced = repository.syncPendingOrders()
                                Toast.makeText(context, "$synced سفارش با سرور همگام شد", Toast.LENGTH_SHORT).show()
                                // The list is reloaded after the sync so the cards pick up
                                // whatever statuses syncPendingOrders stored.
                                orders = repository.getAllOrders()
                                // The flag is cleared only after the reload, so the button stays
                                // disabled through both calls.
                                isSyncing = false
                            }
                        },
                        enabled = !isSyncing
                    ) {
                        // The spinner replaces the sync icon only while isSyncing is true.
                        if (isSyncing) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                        else Icon(Icons.Default.Sync, contentDescription = "همگام‌سازی سفارش‌ها", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = navyPrimary)
            )
        }
    ) { innerPadding ->
        if (orders.isEmpty()) {
            // This text sits in the same content slot as the list, which is still composed, empty,
            // with the same padding.
            Text("هنوز سفارشی ثبت نشده است.", color = textSecondary, modifier = Modifier.padding(innerPadding).padding(24.dp))
        }
        LazyColumn(
            modifier = Modifier.padding(innerPadding).fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // clientOrderId is the list key, so it must be unique among stored orders, because
            // LazyColumn rejects duplicate keys.
            items(orders, key = { it.clientOrderId }) { order ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    border = BorderStroke(1.dp, cardBorderGray)
                ) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(order.createdAt, fontSize = 12.sp, color = textSecondary)
                        // Each SyncStatus gets its own label and colour. Only SYNCED shows the
                        // server order id.
                        when (order.syncStatus) {
                            SyncStatus.SYNCED -> Text("ثبت شد — شماره سفارش: #${order.serverOrderId}", color = emeraldGreen, fontWeight = FontWeight.Bold)
                            SyncStatus.PENDING -> Text("در انتظار ارسال به سرور", color = amberSecondary, fontWeight = FontWeight.Bold)
                            SyncStatus.FAILED -> Text("ارسال ناموفق", color = Color.Red, fontWeight = FontWeight.Bold)
                        }
                        // Each item is drawn on one line as name × quantity.
                        order.items.forEach { item ->
                            Text("${item.name} × ${item.quantity}", color = textPrimary)
                        }
                        // Notes appear only when non-empty.
                        if (order.customerNotes.isNotEmpty()) {
                            Text("توضیحات: ${order.customerNotes}", fontSize = 12.sp, color = textSecondary)
                        }
                        // The coupon line appears only when couponCode is non-null, together with
                        // its formatted discountAmount.
                        if (order.couponCode != null) {
                            Text("کد تخفیف: ${order.couponCode} (${formatter.format(order.discountAmount)} تومان)", fontSize = 12.sp, color = emeraldGreen)
                        }
                        // The total uses the same grouping formatter as the discount above it.
                        Text("مبلغ: ${formatter.format(order.total)} تومان", fontWeight = FontWeight.Bold, color = navyPrimary)
                        // ShareOrderButtonContent from the cart package is given the repository,
                        // the order, the formatter and the context.
                        ShareOrderButtonContent(repository, order, formatter, context)
                    }
                }
            }
        }
    }
}
