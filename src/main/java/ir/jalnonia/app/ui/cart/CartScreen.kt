/*
 * Shows the shopping cart: it loads the items from the application's repository, works out the
 * subtotal, the coupon discount and the payable total, and passes all of it to CartScreenContent
 * under a top bar. Each piece of mutable state lives in CartScreen and is passed down as a getter
 * and setter lambda pair, so the child reads and writes the same remembered state. When
 * submittedOrder becomes non-null, a confirmation dialog opens. It can either go to the orders
 * screen or share a text summary of the order. CartItemRow draws one item with its quantity
 * buttons and reports changes through callbacks.
 */
package ir.jalnonia.app.ui.cart

import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.jalnonia.app.JalnoniaApplication
import ir.jalnonia.app.model.CartItem
import ir.jalnonia.app.model.CouponValidateResponseData
import ir.jalnonia.app.model.OfflineOrder
import ir.jalnonia.app.model.SyncStatus
import ir.jalnonia.app.ui.theme.cardBorderGray
import ir.jalnonia.app.ui.theme.emeraldGreen
import ir.jalnonia.app.ui.theme.navyPrimary
import ir.jalnonia.app.ui.theme.textPrimary
import ir.jalnonia.app.ui.theme.textSecondary
import java.text.DecimalFormat
import kotlinx.coroutines.launch

@Composable
fun CartScreen(
    onNavigateBack: () -> Unit,
    onNavigateToOrders: () -> Unit
) {
    val context = LocalContext.current
    // The repository is read from the application singleton on every composition rather than being
    // remembered.
    val repo = JalnoniaApplication.instance.repository
    // This scope is tied to the composition, so a cart load still running when CartScreen leaves
    // the screen is cancelled.
    val scope = rememberCoroutineScope()
    
    // Remembered so one formatter is reused across recompositions. The pattern groups thousands
    // and shows no fraction digits, so 1250000.0 becomes "1,250,000", using the default locale's
    // grouping symbol.
    val formatter = remember { DecimalFormat("#,###") }
    
    // Starts empty, so the subtotal and totals read 0 until the first load from the repository
    // finishes.
    var cartItems by remember { mutableStateOf<List<CartItem>>(emptyList()) }
    var couponCode by remember { mutableStateOf("") }
    var isApplyingCoupon by remember { mutableStateOf(false) }
    // A non-null value opens the confirmation dialog below. Only the dialog's confirm button sets
    // it back to null.
    var submittedOrder by remember { mutableStateOf<OfflineOrder?>(null) }
    
    var couponMessage by remember { mutableStateOf("") }
    // Null means no coupon is applied, which makes the discount 0.
    var couponResult by remember { mutableStateOf<CouponValidateResponseData?>(null) }
    var showCouponResult by remember { mutableStateOf(false) }
    var couponError by remember { mutableStateOf<String?>(null) }

    // Launches the load in the remembered scope and replaces the whole list, which triggers a
    // recomposition with new totals.
    fun refreshCart() {
        scope.launch {
            cartItems = repo.getCartItems()
        }
    }

    // Keyed on Unit, so the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        refreshCart()
    }

    // Totals
    val subtotal = cartItems.sumOf { it.price * it.quantity }
    // The discount is a fixed amount taken from the coupon result, not a percentage applied here.
    val discountAmount = couponResult?.discountAmount ?: 0.0
    // Clamped so a discount larger than the subtotal gives 0, not a negative total. For example, a
    // subtotal of 500,000 with a 700,000 discount gives 0.
    val finalTotal = maxOf(0.0, subtotal - discountAmount)
    // Truncates toward zero, so 2,750,000 gives 2 and anything under 1,000,000 gives 0.
    val totalInMillions = (finalTotal / 1000000).toInt()

    // The top bar's back icon only calls onNavigateBack; the cart body is drawn by
    // CartScreenContent inside the Scaffold padding.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("سبد خرید", color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowForward, contentDescription = "بازگشت", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = navyPrimary)
            )
        }
    ) { innerPadding ->
        CartScreenContent(
            innerPadding = innerPadding,
            cartItems = cartItems,
            setCartItems = { cartItems = it },
            submittedOrder = { submittedOrder },
            setSubmittedOrder = { submittedOrder = it },
            onNavigateBack = onNavigateBack,
            repo = repo,
            scope = scope,
            subtotal = subtotal,
            context = context,
            formatter = formatter,
            couponResult = { couponResult },
            setCouponResult = { couponResult = it },
            couponMessage = { couponMessage },
            setCouponMessage = { couponMessage = it },
            couponError = { couponError },
            setCouponError = { couponError = it },
            showCouponResult = { showCouponResult },
            setShowCouponResult = { showCouponResult = it },
            couponCode = { couponCode },
            setCouponCode = { couponCode = it },
            discountAmount = discountAmount,
            totalInMillions = totalInMillions,
            finalTotal = finalTotal,
            isApplyingCoupon = { isApplyingCoupon },
            setIsApplyingCoupon = { isApplyingCoupon = it }
        )
    }

    // Submitted order AlertDialog
    if (submittedOrder != null) {
        // A delegated state property cannot be smart-cast, so it is unwrapped after the null
        // check. The local keeps a fixed reference for the dialog's lambdas.
        val order = submittedOrder!!
        // The empty onDismissRequest means tapping outside the dialog or pressing back does not
        // close it, so the confirm button is the only way out.
        AlertDialog(
            onDismissRequest = { },
            confirmButton = {
                Button(
                    onClick = {
                        submittedOrder = null
                        onNavigateToOrders()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = navyPrimary)
                ) {
                    Text("مشاهده سفارش‌ها")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        // Share order details via WhatsApp
                        val detailsText = buildString {
                            // The summary lists one line per order item with its quantity, unit
                            // price and line total, each formatted with the shared formatter.
                            appendLine("🚀 پیش‌فاکتور جدید ثبت شد!")
                            appendLine("🔖 کد سفارش محلی: ${order.clientOrderId}")
                            appendLine("📅 تاریخ ایجاد: ${order.createdAt}")
                            appendLine("--------------------")
                            appendLine("📦 ارقام کالاهای سفارش:")
                            order.items.forEach { item ->
                                appendLine("▪️ ${item.name} | تعداد: ${item.quantity} | فی: ${formatter.format(item.price)} | جمع: ${formatter.format(item.totalPrice)}")
                            }
                            appendLine("--------------------")
                            appendLine("💰 جمع کل: ${formatter.format(order.subtotal)} تومان")
                            // The coupon line is written only when a positive discount was
                            // recorded on the order.
                            if (order.discountAmount > 0) {
                                appendLine("🏷️ تخفیف کد تخفیف: ${order.couponCode} (${formatter.format(order.discountAmount)} تومان)")
                            }
                            appendLine("💳 مبلغ قابل پرداخت: ${formatter.format(order.total)} تومان")
                            appendLine("--------------------")
                            append("✅ سیستم فروش هوشمند آوا")
                        }
                        
                        val sendIntent = Intent().apply {
                            // A plain-text ACTION_SEND carries the summary in EXTRA_TEXT.
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_TEXT, detailsText)
                            type = "text/plain"
                            // Limiting the intent to one package makes startActivity throw when
                            // that app is missing, which sends control to the catch block.
                            setPackage("com.whatsapp") // Open WhatsApp directly
                        }
                        try {
                            // Sharing does not clear submittedOrder, so the dialog stays open
                            // after the share sheet returns.
                            context.startActivity(sendIntent)
                        } catch (e: Exception) {
                            // Standard share if WhatsApp not installed
                            val standardIntent = Intent(Intent.ACTION_SEND).apply {
                                putExtra(Intent.EXTRA_TEXT, detailsText)
                                type = "text/plain"
                            }
                            // The fallback has no package set, so the system chooser lists every
                            // app that accepts plain text.
                            context.startActivity(Intent.createChooser(standardIntent, "اشتراک‌گذاری"))
                        }
                    }
                ) {
                    Text("ارسال سفارش به خانم رستمی", color = emeraldGreen)
                }
            },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.CheckCircle,
                        contentDescription = null,
                        tint = emeraldGreen,
                        modifier = Modifier.size(28.dp)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // The title depends only on whether syncStatus is SYNCED; every other status
                    // shows the offline wording.
                    Text(
                        if (order.syncStatus == SyncStatus.SYNCED) "سفارش در سیستم ثبت شد" else "سفارش آفلاین ثبت شد",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            },
            text = {
                Column {
                    // Only the synced branch shows serverOrderId, because an order that has not
                    // been synced is described as stored locally.
                    if (order.syncStatus == SyncStatus.SYNCED) {
                        Text(
                            text = "سفارش شما با موفقیت به سرور مرکزی بازرگانی ارسال گردید و در صف رسیدگی کارشناسان فروش قرار گرفت.\nشماره سفارش: #${order.serverOrderId}",
                            style = MaterialTheme.typography.bodyMedium,
                            lineHeight = 22.sp
                        )
                    } else {
                        Text(
                            text = "سفارش شما با موفقیت در حافظه محلی ذخیره شد.\nبه محض دسترسی دستگاه به اینترنت، سفارش به صورت خودکار برای سرپرست فروش ارسال خواهد شد.",
                            style = MaterialTheme.typography.bodyMedium,
                            lineHeight = 22.sp
                        )
                    }

                    // The discount line is shown under the same positive-amount rule as the shared
                    // text.
                    if (order.discountAmount > 0) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            "تخفیف کسر شده: ${formatter.format(order.discountAmount)} تومان",
                            fontSize = 13.sp,
                            color = emeraldGreen,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        text = "همچنین می‌توانید صورت اقلام را مستقیماً از طریق پیام‌رسان به خانم رستمی ارسال فرمایید.",
                        style = MaterialTheme.typography.bodyMedium,
                        fontSize = 12.sp,
                        color = textSecondary
                    )
                }
            }
        )
    }
}

@Composable
fun CartItemRow(
    item: CartItem,
    onQuantityChange: (Int) -> Unit,
    onRemove: () -> Unit
) {
    // Renders one cart item. Quantity changes and removal are only reported to the caller, which
    // must persist them and pass back an updated item.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, cardBorderGray)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f lets the text column take the remaining width, so the quantity controls
            // keep their size at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.name,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold,
                    color = textPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // The code line is skipped when the item's sku is empty.
                if (item.sku.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "کد فنی: ${item.sku}",
                        style = MaterialTheme.typography.bodyMedium,
                        fontSize = 12.sp,
                        color = textSecondary
                    )
                }
                // The price line is skipped when the price is zero or below. It builds a fresh
                // formatter with the same pattern as CartScreen's.
                if (item.price > 0) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "${DecimalFormat("#,###").format(item.price)} تومان",
                        style = MaterialTheme.typography.bodyMedium,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        color = navyPrimary
                    )
                }
            }

            // Quantity Controller
            Spacer(modifier = Modifier.width(12.dp))
            Row(
                modifier = Modifier
                    .background(Color(0xFFF1F5F9), RoundedCornerShape(8.dp))
                    .padding(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The add button always requests quantity plus one; no upper limit is checked
                // here.
                IconButton(
                    onClick = { onQuantityChange(item.quantity + 1) },
                    modifier = Modifier.size(30.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = "Add",
                        tint = navyPrimary,
                        modifier = Modifier.size(16.dp)
                    )
                }
                Text(
                    text = item.quantity.toString(),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 8.dp)
                )
                // At quantity 2 this requests 1. At quantity 1 it calls onRemove instead, so this
                // control never requests a quantity of 0.
                IconButton(
                    onClick = {
                        if (item.quantity > 1) {
                            onQuantityChange(item.quantity - 1)
                        } else {
                            onRemove()
                        }
                    },
                    modifier = Modifier.size(30.dp)
                ) {
                    // The icon and tint switch at the same quantity > 1 threshold as the click
                    // handler, so a red delete icon marks the click that removes the item.
                    Icon(
                        imageVector = if (item.quantity > 1) Icons.Default.Remove else Icons.Default.Delete,
                        contentDescription = "Remove",
                        tint = if (item.quantity > 1) navyPrimary else Color.Red,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }
    }
}
