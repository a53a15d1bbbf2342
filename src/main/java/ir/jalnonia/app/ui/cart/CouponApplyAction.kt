/*
 * Suspending action that validates the typed coupon code against the subtotal and clears the
 * validating flag. On success it stores the returned coupon data and shows its message as a toast;
 * on failure it records an error text.
 */
package ir.jalnonia.app.ui.cart

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import ir.jalnonia.app.data.repository.JalnoniaRepository
import ir.jalnonia.app.model.CouponValidateResponseData

internal class CouponApplyAction(
	private val repository: JalnoniaRepository,
	private val subtotal: Double,
	private val couponInput: MutableState<String>,
	private val isValidatingCoupon: MutableState<Boolean>,
	private val context: Context,
	private val appliedCoupon: MutableState<CouponValidateResponseData?>,
	private val couponError: MutableState<String?>
) {
	suspend operator fun invoke() {
		val resp = repository.validateCoupon(couponInput.value, subtotal)
		// Cleared before the result is inspected, so the flag resets on success and failure alike.
		isValidatingCoupon.value = false
		resp.onSuccess {
			appliedCoupon.value = it
			Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
		}.onFailure {
			// Falls back to a fixed Persian message when the failure carries no localized message.
			couponError.value = it.localizedMessage ?: "کد تخفیف نامعتبر است."
		}
	}

}
