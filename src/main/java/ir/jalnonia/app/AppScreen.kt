/*
 * Lists the five screens that AppNavigation switches between in MainActivity.
 */
package ir.jalnonia.app

// Screen navigation
enum class AppScreen {
    LOGIN, PENDING_APPROVAL, CATALOG, CART, ORDERS
}
