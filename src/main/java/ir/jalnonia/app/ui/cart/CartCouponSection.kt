/*
 * Draws the cart's coupon card. With no coupon applied, it shows a code field and an apply button
 * that starts validation in the caller's coroutine scope. With a coupon applied, it shows the
 * code, the discount and a close button. All state lives in MutableState holders owned by the
 * caller, so this composable only reads and writes them. Validation is delegated to
 * CouponApplyAction, which receives the same holders.
 */
package ir.jalnonia.app.ui.cart

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.jalnonia.app.data.repository.JalnoniaRepository
import ir.jalnonia.app.model.CouponValidateResponseData
import ir.jalnonia.app.ui.theme.navyPrimary
import java.text.DecimalFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Coupon card content of the cart screen: code entry and validation, or the
 * applied coupon with its discount and a button to remove it.
 */
@Composable
internal fun ColumnScope.CartCouponSection(
    appliedCouponState: MutableState<CouponValidateResponseData?>,
    scope: CoroutineScope,
    repository: JalnoniaRepository,
    subtotal: Double,
    context: Context,
    couponInputState: MutableState<String>,
    couponErrorState: MutableState<String?>,
    isValidatingCouponState: MutableState<Boolean>,
    decimalFormat: DecimalFormat
) {
    // Delegating with `by` makes every read and write go straight to the caller's holders, so each
    // change recomposes whoever reads them, including the parent.
    var couponInput by couponInputState
    var appliedCoupon by appliedCouponState
    var couponError by couponErrorState
    var isValidatingCoupon by isValidatingCouponState

    Column(
        modifier = Modifier.padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.ConfirmationNumber, null, modifier = Modifier.size(20.dp), tint = navyPrimary)
            Spacer(Modifier.width(8.dp))
            Text("کد تخفیف اختصاصی مشتریان", color = navyPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        }
        Spacer(Modifier.height(10.dp))
        // The applied coupon alone picks the branch: null shows entry, non-null shows the summary,
        // and setting it back to null returns to entry.
        if (appliedCoupon == null) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Each keystroke is uppercased before it is stored, so typing "off-2026" stores
                // "OFF-2026". Any earlier error is cleared as soon as the user edits.
                OutlinedTextField(
                    value = couponInput,
                    onValueChange = { couponInput = it.uppercase(); couponError = null },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("مثلاً OFF-2026") },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp)
                )
                Spacer(Modifier.width(8.dp))
                Button(
                    onClick = {
                        if (couponInput.isBlank()) {
                            couponError = "لطفاً کد را وارد فرمایید."
                        } else {
                            // The busy flag is set before launching so the button disables at
                            // once, since `enabled` requires it to be false. This stops a second
                            // validation from starting during the first. Nothing in this
                            // composable resets the flag; its holder is handed to
                            // CouponApplyAction.
                            isValidatingCoupon = true
                            couponError = null
                            // The action is built with the subtotal and context current at click
                            // time, then invoked with `()` inside the caller's scope.
                            scope.launch {
                                CouponApplyAction(
                                    repository, subtotal, couponInputState, isValidatingCouponState, context,
                                    appliedCouponState, couponErrorState
                                )()
                            }
                        }
                    },
                    enabled = !isValidatingCoupon && couponInput.isNotBlank(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = navyPrimary)
                ) {
                    // While validating, a small spinner replaces the button label, so the button
                    // keeps its size.
                    if (isValidatingCoupon) CircularProgressIndicator(Modifier.size(14.dp), color = Color.White, strokeWidth = 2.dp)
                    else Text("اعمال")
                }
            }
            // Extra spacing and the message appear only when an error is set. The `?: ""` is
            // needed because a delegated property cannot be smart-cast to non-null.
            if (couponError != null) {
                Spacer(Modifier.height(6.dp))
                Text(couponError ?: "", color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
            }
        } else {
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFDCFCE7), RoundedCornerShape(8.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    // `!!` is used for the same smart-cast reason. This branch is entered only
                    // when the value was non-null at the check above.
                    Text("کد ${appliedCoupon!!.code} فعال شد", color = Color(0xFF166534), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    // The discount amount is formatted with the caller's DecimalFormat, so
                    // grouping and decimals follow whatever pattern the parent configured.
                    Text("${decimalFormat.format(appliedCoupon!!.discountAmount)} تومان تخفیف کسر شد", color = Color(0xFF15803D), fontSize = 12.sp)
                }
                // Removing the coupon also empties the input and clears the error, so the entry
                // row reappears blank. The busy flag is left as it is.
                IconButton(onClick = { appliedCoupon = null; couponInput = ""; couponError = null }, Modifier.size(28.dp)) {
                    Icon(Icons.Default.Close, null, modifier = Modifier.size(16.dp), tint = Color.Gray)
                }
            }
        }
    }
}
