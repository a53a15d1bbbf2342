/*
 * Checks repository rules directly, without launching the UI: refused logins, the preconditions
 * for an order, merging and removing cart rows, and sending pending orders only for an active
 * session.
 */
package ir.jalnonia.app

import ir.jalnonia.app.model.SyncStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class RepositoryRulesTest : AppTest() {
    @Test
    fun refusedLoginCarriesTheServersMessage() = runBlocking {
        // A blank name is refused, and the refusal message is carried in the failed Result.
        val result = repository.registerOrLogin(newMobile(), " ")
        assertEquals("شماره موبایل و نام الزامی است.", result.exceptionOrNull()!!.message)
        assertEquals(null, repository.currentUser)
    }

    @Test
    fun orderNeedsASessionAndANonEmptyCart() = runBlocking {
        assertEquals("لطفاً ابتدا وارد برنامه شوید.", repository.submitOfflineOrder("").exceptionOrNull()!!.message)
        signIn()
        // Once signed in, the next precondition is a non-empty cart.
        assertEquals("سبد خرید شما خالی است.", repository.submitOfflineOrder("").exceptionOrNull()!!.message)
    }

    @Test
    fun cartQuantityOfZeroRemovesTheRow() = runBlocking {
        signIn()
        repository.refreshCatalog().getOrThrow()
        val (first, second) = repository.getProducts()
        repository.addToCart(first, 2)
        repository.addToCart(second)
        // Adding the same product twice raises its row to quantity 2 instead of adding a second
        // row: 2 + 2 = 4 items.
        repository.addToCart(second)
        assertEquals(4, repository.cartCount.value)
        repository.updateCartQuantity(first.id, 0)
        assertEquals(listOf(second.id to 2), repository.getCartItems().map { it.productId to it.quantity })
        assertEquals(2, repository.cartCount.value)
    }

    @Test
    fun pendingOrdersOfAnInactiveUserAreNotSent() = runBlocking {
        val mobile = signIn()
        repository.refreshCatalog().getOrThrow()
        repository.addToCart(repository.getProducts().first())
        serverDown()
        val order = repository.submitOfflineOrder("").getOrThrow()
        serverBackUp()
        // With the stored status set to pending, sync sends nothing and returns 0; once the status
        // is active again, the same order goes out with the session's mobile.
        repository.sessionManager.updateStatus("pending")
        assertEquals(0, repository.syncPendingOrders())
        assertEquals(SyncStatus.PENDING, repository.getAllOrders().single().syncStatus)
        assertEquals(null, shop.order(order.clientOrderId))
        repository.sessionManager.updateStatus("active")
        assertEquals(1, repository.syncPendingOrders())
        assertEquals(mobile, shop.order(order.clientOrderId)!!.request["mobile"].asString)
    }
}
