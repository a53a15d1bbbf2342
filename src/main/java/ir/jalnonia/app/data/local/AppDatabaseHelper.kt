/*
 * Keeps a local SQLite copy of catalog categories and products, a shopping cart and orders queued
 * while offline, and maps rows back to model objects. The save methods for categories and products
 * replace the whole table inside one transaction, so a read sees either the old set or the new
 * one. Lists are stored as Gson JSON text: a product's category ids, and an order's cart items.
 * Cart rows are keyed by product id, so adding a product again changes its quantity. Offline
 * orders are keyed by client order id, and their sync status and server id are updated later.
 */
package ir.jalnonia.app.data.local

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ir.jalnonia.app.model.CartItem
import ir.jalnonia.app.model.Category
import ir.jalnonia.app.model.OfflineOrder
import ir.jalnonia.app.model.Product
import ir.jalnonia.app.model.SyncStatus

class AppDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        const val DATABASE_NAME = "jalnonia_app.db"
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops every table,
         * including the cart and any offline orders not yet sent.
         */
        const val DATABASE_VERSION = 1

        const val TABLE_CATEGORIES = "categories"
        const val TABLE_PRODUCTS = "products"
        const val TABLE_CART = "cart_items"
        const val TABLE_OFFLINE_ORDERS = "offline_orders"
    }

    /**
     * One Gson instance handles every JSON column: it writes category id lists and order item
     * lists, and reads them back.
     */
    private val gson = Gson()

    /**
     * Runs only when the database file is first created. Cart rows use product_id as the primary
     * key, so there is at most one row per product. Offline orders are keyed by the text
     * client_order_id.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Categories Table
        db.execSQL(
            """
            CREATE TABLE $TABLE_CATEGORIES (
                id INTEGER PRIMARY KEY,
                name TEXT NOT NULL,
                slug TEXT,
                count INTEGER DEFAULT 0,
                image_url TEXT
            )
        """.trimIndent()
        )

        // Products Table
        db.execSQL(
            """
            CREATE TABLE $TABLE_PRODUCTS (
                id INTEGER PRIMARY KEY,
                name TEXT NOT NULL,
                sku TEXT,
                price REAL DEFAULT 0,
                price_html TEXT,
                weight TEXT,
                image_url TEXT,
                category_ids TEXT,
                in_stock INTEGER DEFAULT 1,
                description TEXT
            )
        """.trimIndent()
        )

        // Cart Items Table
        db.execSQL(
            """
            CREATE TABLE $TABLE_CART (
                product_id INTEGER PRIMARY KEY,
                name TEXT NOT NULL,
                sku TEXT,
                quantity INTEGER NOT NULL DEFAULT 1,
                price REAL DEFAULT 0,
                image_url TEXT
            )
        """.trimIndent()
        )

        // Offline Orders Table
        db.execSQL(
            """
            CREATE TABLE $TABLE_OFFLINE_ORDERS (
                client_order_id TEXT PRIMARY KEY,
                items_json TEXT NOT NULL,
                customer_notes TEXT,
                coupon_code TEXT,
                discount_amount REAL DEFAULT 0,
                created_at TEXT NOT NULL,
                sync_status TEXT NOT NULL,
                server_order_id INTEGER
            )
        """.trimIndent()
        )
    }

    /**
     * Drops and recreates all four tables whatever the old and new versions are, so nothing stored
     * before the upgrade remains.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_CATEGORIES")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_PRODUCTS")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_CART")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_OFFLINE_ORDERS")
        onCreate(db)
    }

    // === Category Operations ===
    fun saveCategories(categories: List<Category>) {
        val db = writableDatabase
        // The delete and all the inserts commit together. If anything throws, endTransaction runs
        // without setTransactionSuccessful, the work is rolled back and the previous categories
        // stay in place.
        db.beginTransaction()
        try {
            db.delete(TABLE_CATEGORIES, null, null)
            for (cat in categories) {
                // Categories with a count of zero or less are never stored. getCategories filters
                // on count > 0 as well.
                if (cat.count > 0) {
                    val values = ContentValues().apply {
                        put("id", cat.id)
                        put("name", cat.name)
                        put("slug", cat.slug)
                        put("count", cat.count)
                        put("image_url", cat.imageUrl)
                    }
                    // If the input repeats an id, REPLACE lets the later entry overwrite the
                    // earlier one instead of failing the transaction.
                    db.insertWithOnConflict(TABLE_CATEGORIES, null, values, SQLiteDatabase.CONFLICT_REPLACE)
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun getCategories(): List<Category> {
        val list = mutableListOf<Category>()
        val db = readableDatabase
        // Orders by count, highest first, with ties sorted by name. For example, counts A=5, B=5,
        // C=2 come back as A, B, C.
        val cursor = db.query(TABLE_CATEGORIES, null, "count > 0", null, null, null, "count DESC, name ASC")
        cursor.use { c ->
            while (c.moveToNext()) {
                list.add(
                    Category(
                        id = c.getLong(c.getColumnIndexOrThrow("id")),
                        name = c.getString(c.getColumnIndexOrThrow("name")),
                        slug = c.getString(c.getColumnIndexOrThrow("slug")) ?: "",
                        count = c.getInt(c.getColumnIndexOrThrow("count")),
                        imageUrl = c.getString(c.getColumnIndexOrThrow("image_url")) ?: ""
                    )
                )
            }
        }
        return list
    }

    // === Product Operations ===
    fun saveProducts(products: List<Product>) {
        val db = writableDatabase
        // Same delete-then-insert pattern as saveCategories. Every product is kept, including
        // those out of stock.
        db.beginTransaction()
        try {
            db.delete(TABLE_PRODUCTS, null, null)
            for (p in products) {
                // Category ids are stored as a JSON array string, e.g. [1,12]. getProducts relies
                // on that form for its category filter.
                val catJson = gson.toJson(p.categoryIds)
                val values = ContentValues().apply {
                    put("id", p.id)
                    put("name", p.name)
                    put("sku", p.sku)
                    put("price", p.price)
                    put("price_html", p.priceHtml)
                    put("weight", p.weight)
                    put("image_url", p.imageUrl)
                    put("category_ids", catJson)
                    // SQLite has no boolean type, so stock is stored as 1 or 0. On read, only 1
                    // counts as in stock.
                    put("in_stock", if (p.inStock) 1 else 0)
                    put("description", p.description)
                }
                db.insertWithOnConflict(TABLE_PRODUCTS, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun getProducts(searchQuery: String = "", categoryId: Long? = null): List<Product> {
        val list = mutableListOf<Product>()
        val db = readableDatabase
        
        // Starting with the always-true "1=1" lets each optional filter simply append " AND ...".
        // With no filters, every product is returned.
        val selectionBuilder = StringBuilder("1=1")
        val selectionArgs = mutableListOf<String>()

        if (searchQuery.isNotBlank()) {
            selectionBuilder.append(" AND (name LIKE ? OR sku LIKE ?)")
            // The same pattern is bound twice, once for name and once for sku, and matches the
            // query anywhere in either column. SQLite's LIKE ignores case for ASCII letters.
            selectionArgs.add("%$searchQuery%")
            selectionArgs.add("%$searchQuery%")
        }

        // A categoryId of null, 0 or a negative number means no category filter.
        if (categoryId != null && categoryId > 0) {
            // category_ids is stored as a JSON array string (e.g., "[1,12]"); wrapping the ids
            // in commas makes the LIKE match whole ids only
            selectionBuilder.append(" AND (',' || REPLACE(TRIM(category_ids, '[]'), ' ', '') || ',') LIKE ?")
            // Trace: "[1, 12]" is trimmed to "1, 12", has its spaces removed to give "1,12", and
            // is wrapped as ",1,12,". That matches "%,12,%" but not "%,2,%".
            selectionArgs.add("%,$categoryId,%")
        }

        val cursor = db.query(
            TABLE_PRODUCTS,
            null,
            selectionBuilder.toString(),
            if (selectionArgs.isEmpty()) null else selectionArgs.toTypedArray(),
            null, null, "name ASC"
        )

        // A TypeToken keeps the List<Long> element type, which generic erasure would otherwise
        // lose, for Gson to use when decoding.
        val catTypeToken = object : TypeToken<List<Long>>() {}.type
        cursor.use { c ->
            while (c.moveToNext()) {
                val catsJsonStr = c.getString(c.getColumnIndexOrThrow("category_ids")) ?: "[]"
                // A null or unparsable category_ids value gives an empty list for that product
                // instead of failing the whole read.
                val catsList: List<Long> = try {
                    gson.fromJson(catsJsonStr, catTypeToken) ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }

                list.add(
                    Product(
                        id = c.getLong(c.getColumnIndexOrThrow("id")),
                        name = c.getString(c.getColumnIndexOrThrow("name")),
                        sku = c.getString(c.getColumnIndexOrThrow("sku")) ?: "",
                        price = c.getDouble(c.getColumnIndexOrThrow("price")),
                        priceHtml = c.getString(c.getColumnIndexOrThrow("price_html")) ?: "",
                        weight = c.getString(c.getColumnIndexOrThrow("weight")) ?: "",
                        imageUrl = c.getString(c.getColumnIndexOrThrow("image_url")) ?: "",
                        categoryIds = catsList,
                        inStock = c.getInt(c.getColumnIndexOrThrow("in_stock")) == 1,
                        description = c.getString(c.getColumnIndexOrThrow("description")) ?: ""
                    )
                )
            }
        }
        return list
    }

    // === Cart Operations ===
    fun addToCart(product: Product, quantityToAdd: Int = 1) {
        // Reads the current row and then writes the new one, without a transaction around the two
        // steps. The new quantity is the stored quantity plus the amount added, e.g. 2 in the cart
        // plus 3 gives 5. A product not yet in the cart starts from 0.
        val db = writableDatabase
        val existing = getCartItem(product.id)
        val newQty = (existing?.quantity ?: 0) + quantityToAdd
        
        val values = ContentValues().apply {
            put("product_id", product.id)
            put("name", product.name)
            put("sku", product.sku)
            put("quantity", newQty)
            put("price", product.price)
            put("image_url", product.imageUrl)
        }
        // REPLACE rewrites the whole row, so name, sku, price and image are refreshed from the
        // product passed in, not kept from the earlier add.
        db.insertWithOnConflict(TABLE_CART, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun updateCartQuantity(productId: Long, quantity: Int) {
        val db = writableDatabase
        // Sets an absolute quantity rather than adding to it. Zero or less removes the row. A
        // product id not in the cart matches no row in either branch, so nothing is inserted.
        if (quantity <= 0) {
            db.delete(TABLE_CART, "product_id = ?", arrayOf(productId.toString()))
        } else {
            val values = ContentValues().apply {
                put("quantity", quantity)
            }
            db.update(TABLE_CART, values, "product_id = ?", arrayOf(productId.toString()))
        }
    }

    fun removeFromCart(productId: Long) {
        val db = writableDatabase
        // Deleting a product that is not in the cart has no effect.
        db.delete(TABLE_CART, "product_id = ?", arrayOf(productId.toString()))
    }

    fun clearCart() {
        val db = writableDatabase
        db.delete(TABLE_CART, null, null)
    }

    fun getCartItems(): List<CartItem> {
        val list = mutableListOf<CartItem>()
        val db = readableDatabase
        // Cart items come back sorted alphabetically by name.
        val cursor = db.query(TABLE_CART, null, null, null, null, null, "name ASC")
        cursor.use { c ->
            while (c.moveToNext()) {
                list.add(
                    CartItem(
                        productId = c.getLong(c.getColumnIndexOrThrow("product_id")),
                        name = c.getString(c.getColumnIndexOrThrow("name")),
                        sku = c.getString(c.getColumnIndexOrThrow("sku")) ?: "",
                        quantity = c.getInt(c.getColumnIndexOrThrow("quantity")),
                        price = c.getDouble(c.getColumnIndexOrThrow("price")),
                        imageUrl = c.getString(c.getColumnIndexOrThrow("image_url")) ?: ""
                    )
                )
            }
        }
        return list
    }

    /**
     * Used by addToCart to find the current quantity. product_id is the primary key, so
     * moveToFirst sees the only possible match. Returns null when the product is not in the cart.
     */
    private fun getCartItem(productId: Long): CartItem? {
        val db = readableDatabase
        val cursor = db.query(TABLE_CART, null, "product_id = ?", arrayOf(productId.toString()), null, null, null)
        cursor.use { c ->
            if (c.moveToFirst()) {
                return CartItem(
                    productId = c.getLong(c.getColumnIndexOrThrow("product_id")),
                    name = c.getString(c.getColumnIndexOrThrow("name")),
                    sku = c.getString(c.getColumnIndexOrThrow("sku")) ?: "",
                    quantity = c.getInt(c.getColumnIndexOrThrow("quantity")),
                    price = c.getDouble(c.getColumnIndexOrThrow("price")),
                    imageUrl = c.getString(c.getColumnIndexOrThrow("image_url")) ?: ""
                )
            }
        }
        return null
    }

    // === Offline Order Operations ===
    fun insertOfflineOrder(order: OfflineOrder) {
        val db = writableDatabase
        // The items are saved as JSON text, so later cart changes do not affect an order already
        // queued.
        val itemsJson = gson.toJson(order.items)
        val values = ContentValues().apply {
            put("client_order_id", order.clientOrderId)
            put("items_json", itemsJson)
            put("customer_notes", order.customerNotes)
            put("coupon_code", order.couponCode)
            put("discount_amount", order.discountAmount)
            put("created_at", order.createdAt)
            // The enum is stored by name and read back with valueOf in getOrdersByQuery.
            put("sync_status", order.syncStatus.name)
            // Leaving the key out stores NULL. Because REPLACE deletes and re-inserts the row,
            // re-inserting an order without a server id also clears any id stored before.
            if (order.serverOrderId != null) {
                put("server_order_id", order.serverOrderId)
            }
        }
        db.insertWithOnConflict(TABLE_OFFLINE_ORDERS, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun updateOrderSyncStatus(clientOrderId: String, status: SyncStatus, serverOrderId: Long? = null) {
        val db = writableDatabase
        // When serverOrderId is null, the column is left out of the update, so a server id already
        // stored is kept. An unknown clientOrderId matches no row and nothing changes.
        val values = ContentValues().apply {
            put("sync_status", status.name)
            if (serverOrderId != null) {
                put("server_order_id", serverOrderId)
            }
        }
        db.update(TABLE_OFFLINE_ORDERS, values, "client_order_id = ?", arrayOf(clientOrderId))
    }

    /**
     * Returns only orders whose stored status is exactly PENDING, newest first, built by
     * getOrdersByQuery.
     */
    fun getPendingOfflineOrders(): List<OfflineOrder> {
        // Rows whose stored status fails to parse are not matched here, even though they are read
        // back as PENDING.
        return getOrdersByQuery("sync_status = ?", arrayOf(SyncStatus.PENDING.name))
    }

    fun getAllOfflineOrders(): List<OfflineOrder> {
        // Null selection and arguments select every row, in any status.
        return getOrdersByQuery(null, null)
    }

    private fun getOrdersByQuery(selection: String?, selectionArgs: Array<String>?): List<OfflineOrder> {
        val list = mutableListOf<OfflineOrder>()
        val db = readableDatabase
        // created_at is TEXT, so "newest first" follows string order. It matches time order only
        // when the stored timestamps sort lexically, e.g. ISO-8601.
        val cursor = db.query(TABLE_OFFLINE_ORDERS, null, selection, selectionArgs, null, null, "created_at DESC")
        
        val itemsTypeToken = object : TypeToken<List<CartItem>>() {}.type
        cursor.use { c ->
            while (c.moveToNext()) {
                val itemsJson = c.getString(c.getColumnIndexOrThrow("items_json")) ?: "[]"
                // A null or unparsable items_json gives an order with no items rather than an
                // exception.
                val items: List<CartItem> = try {
                    gson.fromJson(itemsJson, itemsTypeToken) ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }

                val statusStr = c.getString(c.getColumnIndexOrThrow("sync_status")) ?: SyncStatus.PENDING.name
                // A status name that is not a SyncStatus constant is read as PENDING.
                val statusEnum = try {
                    SyncStatus.valueOf(statusStr)
                } catch (e: Exception) {
                    SyncStatus.PENDING
                }

                val serverOrderIdIdx = c.getColumnIndexOrThrow("server_order_id")
                // The null check keeps a missing server id as null instead of reading it as a
                // number.
                val serverOrderId = if (!c.isNull(serverOrderIdIdx)) c.getLong(serverOrderIdIdx) else null

                // Customer notes fall back to an empty string, while couponCode is passed through
                // and may stay null.
                list.add(
                    OfflineOrder(
                        clientOrderId = c.getString(c.getColumnIndexOrThrow("client_order_id")),
                        items = items,
                        customerNotes = c.getString(c.getColumnIndexOrThrow("customer_notes")) ?: "",
                        couponCode = c.getString(c.getColumnIndexOrThrow("coupon_code")),
                        discountAmount = c.getDouble(c.getColumnIndexOrThrow("discount_amount")),
                        createdAt = c.getString(c.getColumnIndexOrThrow("created_at")),
                        syncStatus = statusEnum,
                        serverOrderId = serverOrderId
                    )
                )
            }
        }
        return list
    }
}
