/*
 * Renders an outlined button that, when tapped, builds a plain-text summary of the offline order
 * and hands it to the system share chooser. The click lambda is remembered against all four
 * parameters, so it is rebuilt only when one of them changes.
 */
package ir.jalnonia.app.ui.cart

import android.content.Context
import android.content.Intent
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ir.jalnonia.app.data.repository.JalnoniaRepository
import ir.jalnonia.app.model.OfflineOrder
import java.text.DecimalFormat

@Composable
internal fun ShareOrderButtonContent(repository: JalnoniaRepository, order: OfflineOrder, format: DecimalFormat, context: Context) {
    val onClick = remember(repository, order, format, context) {
      {
        val orderText = buildString {
          append("📋 سفارش قطعات - شرکت نمونه\n")
          // If currentUser is null, the ?. calls make the templates print the text null for both
          // name and mobile.
          append("مشتری: ${repository.currentUser?.fullName} (${repository.currentUser?.mobile})\n")
          append("----------------------------\n")
          // Items are numbered from one, so index 0 is printed as "1.".
          order.items.forEachIndexed { index, item ->
            append("${index + 1}. ${item.name} (کد: ${item.sku}) - تعداد: ${item.quantity}\n")
          }
          // The discount line needs both a coupon code and a positive amount, so a zero discount
          // leaves it out.
          if (order.couponCode != null && order.discountAmount > 0) {
            append("\nکد تخفیف اعمال شده: ${order.couponCode} (-${format.format(order.discountAmount)} تومان)\n")
          }
          if (order.customerNotes.isNotEmpty()) {
            append("\nتوضیحات: ${order.customerNotes}\n")
          }
          append("----------------------------\n")
          append("سرپرست فروش: خانم نمونه (09000000000)")
        }
        val sendIntent = Intent().apply {
          action = Intent.ACTION_SEND
          putExtra(Intent.EXTRA_TEXT, orderText)
          type = "text/plain"
        }
        // The chooser asks the user to pick the receiving app for each share.
        val shareIntent = Intent.createChooser(sendIntent, "ارسال به کارشناس فروش")
        context.startActivity(shareIntent)
      }
    }
    OutlinedButton(
        onClick = onClick
    ) {
        Text("ارسال به کارشناس فروش")
    }
  }
