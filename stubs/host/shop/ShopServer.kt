/*
 * Stand-in for the shop's web API, a server that can't be had here: a small working replacement
 * that serves ApiService's six endpoints under wp-json/shop/v1/ from its own data file,
 * shop-data.json beside this file, and keeps customers and orders in memory. Tests and the start
 * run it in-process on a free localhost port. approve() stands for the shop's back office.
 */
package shop

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

/**
 * Each request is routed by method and path under the server's own lock, the lock approve() and
 * order() also take, so test calls and HTTP handlers share customers, counters and orders without
 * racing. Replies are JSON in one of two shapes: success true with the result under data, or
 * success false with a message. An unknown route gets status 404, and a request that raises a
 * runtime exception gets status 200 with a failure message. Until start() runs, port is 0; the
 * first start takes a free port, which baseUrl then reports. A new mobile registers as pending,
 * and orders/sync refuses that customer until approve() marks them active. A repeated
 * client_order_id returns the stored reply without adding points or spending again.
 */
class ShopServer(dataFile: File = File("stubs/host/shop/shop-data.json")) {
    private class Tier(
        val tier: String, val name: String, val badge: String, val color: String,
        @SerializedName("min_points") val minPoints: Int
    )

    private class Coupon(val code: String, val type: String, val value: Double, @SerializedName("min_cart") val minCart: Double)

    private class Customer(
        @SerializedName("user_id") val userId: Long,
        val mobile: String,
        @SerializedName("full_name") val fullName: String,
        var status: String,
        var points: Int,
        @SerializedName("total_spent") var totalSpent: Double
    )

    private class Data(
        @SerializedName("points_per_toman") val pointsPerToman: Double,
        val tiers: List<Tier>,
        val categories: List<JsonObject>,
        val products: List<JsonObject>,
        val coupons: List<Coupon>,
        @SerializedName("catalog_file") val catalogFile: JsonObject,
        val customers: List<Customer>
    )

    /** An order as the server received it, and the reply it gave. */
    class Order(val request: JsonObject, val reply: Map<String, Any>)

    private val gson = Gson()
    private val data = dataFile.reader().use { gson.fromJson(it, Data::class.java) }
    private val customers = data.customers.associateByTo(LinkedHashMap()) { it.mobile }
    private val coupons = data.coupons.associateBy { it.code }
    private val products = data.products.associateBy { it["id"].asLong }
    private val tiers = data.tiers.sortedBy { it.minPoints }
    private var nextUserId = (customers.values.maxOfOrNull { it.userId } ?: 0) + 1
    private var nextOrderId = 1001L
    private val receivedOrders = LinkedHashMap<String, Order>()

    private var http: HttpServer? = null
    var port = 0
        private set
    val baseUrl: String get() = "http://${InetAddress.getLoopbackAddress().hostAddress}:$port$PREFIX"

    /** Starts serving; after a stop it serves again on the same port, with the same data. */
    fun start(): ShopServer {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext(PREFIX, ::handle)
            start()
        }
        port = http!!.address.port
        return this
    }

    /** Stops serving: requests are refused, as when the shop is unreachable. */
    fun stop() {
        http?.stop(0)
        http = null
    }

    /** The back office's approval of a customer. */
    @Synchronized
    fun approve(mobile: String) {
        customers.getValue(mobile).status = "active"
    }

    @Synchronized
    fun order(clientOrderId: String): Order? = receivedOrders[clientOrderId]

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val route = exchange.requestMethod + " " + exchange.requestURI.path.removePrefix(PREFIX)
            val body = if (exchange.requestMethod == "POST") {
                exchange.requestBody.reader().use { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
            } else JsonObject()
            synchronized(this) {
                when (route) {
                    "POST auth/register-login" -> registerLogin(body)
                    "GET auth/status" -> status(query(exchange)["mobile"].orEmpty())
                    "GET catalog" -> catalog()
                    "GET catalog-file" -> ok(data.catalogFile)
                    "POST coupons/validate" -> validateCoupon(body)
                    "POST orders/sync" -> syncOrder(body)
                    else -> null
                }
            }
        } catch (e: RuntimeException) {
            fail("درخواست نامعتبر است.")
        }
        val bytes = gson.toJson(reply ?: fail("یافت نشد.")).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (reply == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun registerLogin(body: JsonObject): Map<String, Any> {
        val mobile = body.text("mobile")
        val fullName = body.text("full_name")
        if (mobile.isEmpty() || fullName.isEmpty()) return fail("شماره موبایل و نام الزامی است.")
        val customer = customers.getOrPut(mobile) { Customer(nextUserId++, mobile, fullName, "pending", 0, 0.0) }
        val reply = customerData(customer) + ("token" to UUID.randomUUID().toString())
        return ok(if (customer.status == "active") reply else reply + ("notice" to "حساب شما در انتظار تأیید مدیریت است."))
    }

    private fun status(mobile: String): Map<String, Any> {
        val customer = customers[mobile] ?: return fail("کاربری با این شماره یافت نشد.")
        return ok(customerData(customer))
    }

    private fun catalog(): Map<String, Any> {
        val categories = data.categories.map { category ->
            val id = category["id"].asLong
            category.deepCopy().apply {
                addProperty("count", data.products.count { p -> p["category_ids"].asJsonArray.any { it.asLong == id } })
            }
        }
        return mapOf(
            "success" to true,
            "total_products" to data.products.size,
            "categories" to categories,
            "products" to data.products,
            "catalog_file" to data.catalogFile
        )
    }

    private fun validateCoupon(body: JsonObject): Map<String, Any> {
        val coupon = coupons[body.text("code").uppercase()] ?: return fail("کد تخفیف معتبر نیست.")
        val cartTotal = body["cart_total"].asDouble
        if (cartTotal < coupon.minCart) {
            return fail("حداقل مبلغ خرید برای این کد ${coupon.minCart.toLong()} تومان است.")
        }
        val discount = discountOf(coupon, cartTotal)
        return ok(
            mapOf(
                "code" to coupon.code,
                "discount_type" to coupon.type,
                "discount_value" to coupon.value,
                "discount_amount" to discount,
                "new_total" to cartTotal - discount,
                "message" to "کد تخفیف اعمال شد."
            )
        )
    }

    private fun syncOrder(body: JsonObject): Map<String, Any> {
        val customer = customers[body.text("mobile")] ?: return fail("کاربری با این شماره یافت نشد.")
        if (customer.status != "active") return fail("حساب شما هنوز تأیید نشده است.")
        val clientOrderId = body.text("client_order_id")
        receivedOrders[clientOrderId]?.let { return ok(it.reply) }

        var subtotal = 0.0
        for (line in body["items"].asJsonArray) {
            val item = line.asJsonObject
            val product = products[item["product_id"].asLong] ?: return fail("کالای سفارش یافت نشد.")
            subtotal += product["price"].asDouble * item["quantity"].asInt
        }
        val coupon = coupons[body.text("coupon_code").uppercase()]?.takeIf { subtotal >= it.minCart }
        val discount = coupon?.let { discountOf(it, subtotal) } ?: 0.0
        val total = subtotal - discount
        val points = (total / data.pointsPerToman).toInt()
        customer.points += points
        customer.totalSpent += total

        val reply = mapOf(
            "order_id" to nextOrderId++,
            "client_order_id" to clientOrderId,
            "status" to "processing",
            "total" to total,
            "discount_amount" to discount,
            "points_earned" to points,
            "message" to "سفارش ثبت شد."
        )
        receivedOrders[clientOrderId] = Order(body, reply)
        return ok(reply)
    }

    private fun discountOf(coupon: Coupon, total: Double): Double =
        if (coupon.type == "percent") total * coupon.value / 100 else minOf(coupon.value, total)

    /** The customer's fields and club standing, the tier following from the points by the tier table. */
    private fun customerData(c: Customer): Map<String, Any> {
        val tier = tiers.last { c.points >= it.minPoints }
        val next = tiers.firstOrNull { it.minPoints > c.points }
        return mapOf(
            "user_id" to c.userId,
            "mobile" to c.mobile,
            "full_name" to c.fullName,
            "status" to c.status,
            "is_active" to (c.status == "active"),
            "points" to c.points,
            "tier" to tier.tier,
            "tier_name" to tier.name,
            "tier_badge" to tier.badge,
            "tier_color" to tier.color,
            "total_spent" to c.totalSpent,
            "next_tier_name" to (next ?: tier).name,
            "next_tier_points" to (next ?: tier).minPoints,
            "points_to_next_tier" to (next?.minPoints?.minus(c.points) ?: 0),
            "tier_progress" to (next?.let { (c.points - tier.minPoints).toFloat() / (it.minPoints - tier.minPoints) } ?: 1f)
        )
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
        }

    private fun JsonObject.text(name: String): String =
        get(name)?.takeUnless { it.isJsonNull }?.asString?.trim().orEmpty()

    private fun ok(data: Any): Map<String, Any> = mapOf("success" to true, "data" to data)

    private fun fail(message: String): Map<String, Any> = mapOf("success" to false, "message" to message)

    companion object {
        const val PREFIX = "/wp-json/shop/v1/"
    }
}
