/*
 * Sends the cart to the repository's submitOfflineOrder with the notes, any applied coupon code
 * and the discount. It then clears the submitting flag and either stores the returned order or
 * shows a long toast.
 */
package ir.jalnonia.app.ui.cart

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ir.jalnonia.app.data.repository.JalnoniaRepository
import ir.jalnonia.app.model.CouponValidateResponseData
import ir.jalnonia.app.model.OfflineOrder

suspend fun submitCartOrder(
    repository: JalnoniaRepository,
    discountAmount: Double,
    customerNotes: MutableState<String>,
    appliedCoupon: MutableState<CouponValidateResponseData?>,
    isSubmitting: MutableState<Boolean>,
    submittedOrder: MutableState<OfflineOrder?>,
    context: Context
) {
    val result = repository.submitOfflineOrder(
        customerNotes = customerNotes.value,
        couponCode = appliedCoupon.value?.code,
        discountAmount = discountAmount
    )
    // Cleared before the result is handled, so the loading state ends on both success and failure.
    isSubmitting.value = false
    result.fold(
        onSuccess = { response -> submittedOrder.value = response },
        onFailure = { throwable ->
            Toast.makeText(
                context,
                throwable.localizedMessage ?: "خطا در ثبت سفارش",
                Toast.LENGTH_LONG
            ).show()
        }
    )
}
