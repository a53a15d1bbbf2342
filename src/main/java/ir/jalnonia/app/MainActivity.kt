/*
 * Hosts the whole UI in one activity, where AppNavigation reads the session user as Compose state
 * and shows one of the five screens, keeping the current screen in remembered state. Screen
 * callbacks set that state directly, so navigation is a single when over AppScreen with no back
 * stack. A change in the session's user or approval restarts the choice of screen.
 */
package ir.jalnonia.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import ir.jalnonia.app.model.User
import ir.jalnonia.app.ui.auth.LoginScreen
import ir.jalnonia.app.ui.cart.CartScreen
import ir.jalnonia.app.ui.catalog.CatalogScreen
import ir.jalnonia.app.ui.orders.OrdersScreen
import ir.jalnonia.app.ui.pending.PendingApprovalScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            AppNavigation()
        }
    }
}

@Composable
fun AppNavigation() {
    // Depends on JalnoniaApplication.onCreate having run, which Android does before any activity
    // starts.
    val repository = JalnoniaApplication.instance.repository
    // collectAsState recomposes whenever the session manager's user flow emits, and null means
    // nobody is logged in.
    val currentUser by repository.sessionManager.currentUserState.collectAsState()

    // Determine start screen based on session; reset whenever the session's user or its approval
    // changes, not when only its club figures do
    var screen by remember(currentUser?.mobile, currentUser?.isActive) {
        mutableStateOf(
            when {
                currentUser == null -> AppScreen.LOGIN
                // Example: a user with isActive false starts on PENDING_APPROVAL, and once the
                // session emits isActive true the remember key changes and CATALOG is chosen.
                currentUser?.isActive == true -> AppScreen.CATALOG
                else -> AppScreen.PENDING_APPROVAL
            }
        )
    }

    when (screen) {
        AppScreen.LOGIN -> LoginScreen(
            onLoginSuccess = { user ->
                screen = if (user.isActive) AppScreen.CATALOG else AppScreen.PENDING_APPROVAL
            }
        )

        AppScreen.PENDING_APPROVAL -> {
            // Falls back to a default User if the session is cleared while this screen is still
            // composed.
            val user = currentUser ?: User()
            PendingApprovalScreen(
                user = user,
                onRefresh = { screen = AppScreen.CATALOG },
                onLogout = {
                    repository.sessionManager.clearSession()
                    screen = AppScreen.LOGIN
                }
            )
        }

        AppScreen.CATALOG -> CatalogScreen(
            onCartClick = { screen = AppScreen.CART },
            onOrdersClick = { screen = AppScreen.ORDERS }
        )

        AppScreen.CART -> CartScreen(
            onNavigateBack = { screen = AppScreen.CATALOG },
            onNavigateToOrders = { screen = AppScreen.ORDERS }
        )

        // Back from orders always returns to the catalog, even when orders was opened from the
        // cart.
        AppScreen.ORDERS -> OrdersScreen(
            onBack = { screen = AppScreen.CATALOG }
        )
    }
}
