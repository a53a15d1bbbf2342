/*
 * Label content for the coupon apply button's row: a small white progress spinner while validation
 * is running, otherwise the apply text.
 */
package ir.jalnonia.app.ui.cart

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class CouponButtonLabel(private val isValidatingCoupon: MutableState<Boolean>) {
	@Composable
	operator fun RowScope.invoke() {
		// Reading the state value during composition makes the label recompose when the flag
		// flips.
		if (isValidatingCoupon.value) {
			CircularProgressIndicator(
				modifier = Modifier.size(18.dp),
				strokeWidth = 2.dp,
				color = Color.White
			)
		} else {
			Text("اعمال")
		}
	}

}
