/*
 * Lays out the cart's body from plain values and getter/setter pairs owned by the caller. With no
 * items it shows a message and a back button. Otherwise it builds one scrolling list of item rows,
 * a coupon card, a notes field, a totals card and a submit button. StateOf turns each
 * getter/setter pair into a MutableState that child pieces can read and write. Submitting runs
 * submitCartOrder in the given scope and then refreshCart, which reloads the items from the
 * repository and writes them back through setCartItems.
 */
package ir.jalnonia.app.ui.cart

import android.content.Context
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.jalnonia.app.data.repository.JalnoniaRepository
import ir.jalnonia.app.model.CartItem
import ir.jalnonia.app.model.CouponValidateResponseData
import ir.jalnonia.app.model.OfflineOrder
import ir.jalnonia.app.ui.theme.cardBorderGray
import ir.jalnonia.app.ui.theme.emeraldGreen
import ir.jalnonia.app.ui.theme.navyPrimary
import ir.jalnonia.app.ui.theme.textSecondary
import java.text.DecimalFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The cart's body: an empty-cart state, or the rows, the coupon card, the notes field, the totals
 * and the submit button. The cart and coupon state stays CartScreen's; the pieces here take it as
 * MutableState through [StateOf].
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun CartScreenContent(
    innerPadding: PaddingValues,
    cartItems: List<CartItem>,
    setCartItems: (List<CartItem>) -> Unit,
    submittedOrder: () -> OfflineOrder?,
    setSubmittedOrder: (OfflineOrder?) -> Unit,
    onNavigateBack: () -> Unit,
    repo: JalnoniaRepository,
    scope: CoroutineScope,
    subtotal: Double,
    context: Context,
    formatter: DecimalFormat,
    couponResult: () -> CouponValidateResponseData?,
    setCouponResult: (CouponValidateResponseData?) -> Unit,
    couponMessage: () -> String,
    setCouponMessage: (String) -> Unit,
    couponError: () -> String?,
    setCouponError: (String?) -> Unit,
    showCouponResult: () -> Boolean,
    setShowCouponResult: (Boolean) -> Unit,
    couponCode: () -> String,
    setCouponCode: (String) -> Unit,
    discountAmount: Double,
    totalInMillions: Int,
    finalTotal: Double,
    isApplyingCoupon: () -> Boolean,
    setIsApplyingCoupon: (Boolean) -> Unit
) {
    // Notes and the submitting flag are the only state this composable owns. Because they are
    // remembered above the early return, they keep their values while the cart is empty.
    val customerNotes = remember { mutableStateOf("") }
    val isSubmitting = remember { mutableStateOf(false) }
    // Reading gives the list passed into this call, and writing goes to setCartItems. A new list
    // therefore appears here only after the caller recomposes with it.
    val cartItemsState = StateOf({ cartItems }, setCartItems)
    // The coupon card and submitCartOrder both read and write the caller's coupon result through
    // this one wrapper.
    val appliedCoupon = StateOf(couponResult, setCouponResult)

    // With no items, only the icon, the message and the back button are composed, and the function
    // returns before the list is built.
    if (cartItems.isEmpty()) {
        Column(
            modifier = Modifier.padding(innerPadding).fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(Icons.Default.ShoppingCart, contentDescription = null, tint = cardBorderGray, modifier = Modifier.size(72.dp))
            Spacer(Modifier.height(12.dp))
            Text("سبد خرید شما خالی است.", color = textSecondary, fontWeight = FontWeight.Bold)
            // CartBackButton(onNavigateBack) returns something callable, and the trailing ()
            // invokes it in place.
            CartBackButton(onNavigateBack)()
        }
        return
    }

    // Item rows, coupon, notes, totals and the submit button are all items of one lazy list, so
    // they scroll together.
    LazyColumn(
        modifier = Modifier.padding(innerPadding).fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Item rows use the count/index form. The key is built from a productId selector and the
        // list. The content type comes from an object that returns null for every item. Each row
        // also gets the repository, the scope and the writable cart state.
        items(
            count = cartItems.size,
            key = CartItemsKeyLambda({ it.productId }, cartItems),
            contentType = CartItemsContentTypeLambda(CartItemsNullContentType, cartItems)
        ) { index ->
            CartItemContent(cartItems, index, repo, scope, cartItemsState)
        }
        // The coupon card gets the shared coupon result plus its own code, error and busy states,
        // each wrapped from the caller's getter and setter.
        item {
            with(
                CouponCard(
                    appliedCoupon, scope, repo, subtotal, context, StateOf(couponCode, setCouponCode),
                    StateOf(couponError, setCouponError), StateOf(isApplyingCoupon, setIsApplyingCoupon), formatter
                )
            ) { invoke() }
        }
        // The notes field writes into customerNotes, the same state that is later handed to
        // submitCartOrder.
        item { with(CustomerNotesField(customerNotes)) { invoke() } }
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                border = BorderStroke(1.dp, cardBorderGray)
            ) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    TotalRow("جمع اقلام", "${formatter.format(subtotal)} تومان", textSecondary)
                    // The discount line appears only for a positive discountAmount; zero hides it.
                    if (discountAmount > 0) {
                        TotalRow("تخفیف", "${formatter.format(discountAmount)} تومان", emeraldGreen)
                    }
                    // The payable total is drawn in the primary colour. It is the only amount that
                    // always appears besides the subtotal.
                    TotalRow("مبلغ قابل پرداخت", "${formatter.format(finalTotal)} تومان", navyPrimary)
                    // The rounded line appears only when totalInMillions is positive.
                    if (totalInMillions > 0) {
                        Text("حدود $totalInMillions میلیون تومان", fontSize = 12.sp, color = textSecondary)
                    }
                }
            }
        }
        item {
            // The flag is set to true before launching, and the button stays disabled while it is
            // true, so repeated taps cannot start overlapping submits.
            Button(
                onClick = {
                    isSubmitting.value = true
                    scope.launch {
                        // submitCartOrder receives the submitting flag, the coupon result, the
                        // notes and the caller's submitted-order state as writable MutableState
                        // objects.
                        submitCartOrder(
                            repo, discountAmount, customerNotes, appliedCoupon, isSubmitting,
                            StateOf(submittedOrder, setSubmittedOrder), context
                        )
                        // refreshCart runs after submitCartOrder returns. It launches its own
                        // coroutine in the same scope, so this coroutine ends without waiting for
                        // the reload.
                        refreshCart(scope, repo, cartItemsState)
                    }
                },
                enabled = !isSubmitting.value,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = navyPrimary)
            ) {
                // The button's inner content is chosen by SubmitButtonContent, which is given the
                // submitting flag.
                SubmitButtonContent(isSubmitting)
            }
        }
    }
}

/**
 * Draws one line of the totals card, with the label at the start and the value at the end. Only
 * the value is bold and takes the given colour.
 */
@Composable
private fun TotalRow(label: String, value: String, color: Color) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = textSecondary, fontSize = 14.sp)
        Text(value, color = color, fontWeight = FontWeight.Bold, fontSize = 14.sp)
    }
}

/** Reloads cartItems from the repository's cart. */
internal fun refreshCart(scope: CoroutineScope, repository: JalnoniaRepository, cartItems: MutableState<List<CartItem>>) {
    // This launches and returns at once. The list is replaced when getCartItems completes, and the
    // write reaches setCartItems when the state passed in is a StateOf.
    scope.launch {
        cartItems.value = repository.getCartItems()
    }
}

/** A state held elsewhere (CartScreen's delegated vars), read and written through its accessors. */
private class StateOf<T>(private val get: () -> T, private val set: (T) -> Unit) : MutableState<T> {
    /**
     * Every read calls get and every write calls set, so nothing is cached in this object. The
     * value is exactly what get returns at that moment.
     */
    override var value: T
        get() = get()
        set(value) = set(value)

    /**
     * component1 and component2 let callers destructure the state as (value, setter), as with
     * other MutableState types.
     */
    override fun component1(): T = value

    /**
     * This returns the setter itself, so calling the destructured function goes straight to set
     * rather than through the value property.
     */
    override fun component2(): (T) -> Unit = set
}
