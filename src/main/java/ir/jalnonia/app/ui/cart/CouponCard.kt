/*
 * Places the coupon section inside a white, rounded, bordered card as one item of a lazy list. All
 * coupon state and collaborators arrive at construction and are forwarded unchanged to
 * CartCouponSection.
 */
package ir.jalnonia.app.ui.cart

import android.content.Context

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ir.jalnonia.app.data.repository.JalnoniaRepository
import ir.jalnonia.app.model.CouponValidateResponseData
import ir.jalnonia.app.ui.theme.cardBorderGray

import java.text.DecimalFormat

import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState fields are references to holders owned by the caller, so writes made through
 * CartCouponSection show up wherever those holders are read.
 */
internal class CouponCard(
	private val appliedCoupon: MutableState<CouponValidateResponseData?>,
	private val scope: CoroutineScope,
	private val repository: JalnoniaRepository,
	private val subtotal: Double,
	private val context: Context,
	private val couponInput: MutableState<String>,
	private val couponError: MutableState<String?>,
	private val isValidatingCoupon: MutableState<Boolean>,
	private val decimalFormat: DecimalFormat
) {
	@Composable
	operator fun LazyItemScope.invoke() {
		Card(
			modifier = Modifier
				.fillMaxWidth()
				.padding(horizontal = 0.dp, vertical = 4.dp),
			shape = RoundedCornerShape(12.dp),
			colors = CardDefaults.cardColors(containerColor = Color.White),
			border = BorderStroke(1.dp, cardBorderGray)
		) {
			// Arguments are positional, so their order must match CartCouponSection's parameter
			// list.
			CartCouponSection(
				appliedCoupon, scope, repository, subtotal, context, couponInput, couponError, isValidatingCoupon,
				decimalFormat
			)
		}
	}

}
