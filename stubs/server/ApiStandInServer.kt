// Stand-in for the app's own REST server (which cannot be had here): keeps its state in memory, seeded from seed.json.
package com.seldavik.quotationpro.stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class ApiStandInServer(private val port: Int = 0) : AutoCloseable {

    /** The live in-memory state, a fresh copy of /seed.json per instance. */
    val state: JsonObject = InputStreamReader(
        checkNotNull(ApiStandInServer::class.java.getResourceAsStream("/seed.json")) { "/seed.json is not on the class path" },
        Charsets.UTF_8,
    ).use { JsonParser.parseReader(it).asJsonObject }

    private var server: HttpServer? = null
    private val gson = GsonBuilder().serializeNulls().create()

    val baseUrl: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "server not started" }.address.port}/api/"

    fun start(): ApiStandInServer {
        check(server == null) { "server already started" }
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
            createContext("/api/") { exchange -> exchange.use { handle(it) } }
            start()
        }
        return this
    }

    override fun close() {
        server?.stop(0)
        server = null
    }

    private class Reply(val status: Int, val message: String, val data: JsonElement = JsonNull.INSTANCE)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/").trimEnd('/')
        val route = "${exchange.requestMethod} $path"
        val token = exchange.requestHeaders.getFirst("Authorization")
            ?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val reply = synchronized(state) { answer(route, token, body) }
        val response = JsonObject().apply {
            addProperty("success", reply.status in 200..299)
            addProperty("message", reply.message)
            add("data", reply.data)
        }
        val bytes = gson.toJson(response).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun answer(route: String, token: String?, body: String): Reply {
        if (route !in ROUTES) return Reply(404, "Not found: $route")
        val user = users().firstOrNull { token != null && it.get("token")?.takeIf { t -> t.isJsonPrimitive }?.asString == token }
            ?: return Reply(401, "Invalid or expired token")
        return when (route) {
            "GET user/me" -> Reply(200, "OK", authUser(user))
            "POST device/register" -> registerDevice(user, parseForm(body) ?: return MALFORMED)
            "GET sync" -> Reply(200, "OK", JsonObject().apply {
                add("settings", settingsMap())
                add("minimumVersionCode", state.get("minimumVersionCode").deepCopy())
            })
            "GET business/settings" -> Reply(200, "OK", settingsMap())
            "POST business/settings" -> saveSettings(parseForm(body) ?: return MALFORMED)
            else -> { // "POST auth/logout"
                user.remove("token")
                Reply(200, "Logged out")
            }
        }
    }

    private fun users(): List<JsonObject> = state.getAsJsonArray("users").map { it.asJsonObject }
    private fun business(): JsonObject = state.getAsJsonObject("business")

    private fun authUser(user: JsonObject) = JsonObject().apply {
        for (key in listOf("id", "name", "email", "role", "isPhoneVerified", "profilePic")) add(key, user.get(key)?.deepCopy() ?: JsonNull.INSTANCE)
        add("business", JsonObject().also { b ->
            for (key in listOf("id", "name", "categoryId", "otherCategory")) b.add(key, business().get(key)?.deepCopy() ?: JsonNull.INSTANCE)
        })
        add("permissions", user.get("permissions")?.deepCopy() ?: JsonObject())
    }

    private fun registerDevice(user: JsonObject, form: Map<String, String>): Reply {
        val deviceId = form["deviceId"]?.takeIf { it.isNotBlank() } ?: return Reply(400, "deviceId is required")
        val record = JsonObject().apply {
            add("userId", user.get("id").deepCopy())
            addProperty("deviceId", deviceId)
            addProperty("deviceType", form["deviceType"])
            addProperty("appVersion", form["appVersion"])
        }
        val devices = state.getAsJsonArray("devices")
        val index = devices.indexOfFirst {
            it.asJsonObject.get("userId") == record.get("userId") && it.asJsonObject.get("deviceId") == record.get("deviceId")
        }
        if (index >= 0) devices.set(index, record) else devices.add(record)
        return Reply(200, "Device registered", record.deepCopy().apply { remove("userId") })
    }

    private fun saveSettings(form: Map<String, String>): Reply {
        if (form["businessId"] != business().get("id").asString) {
            return Reply(403, "You can only change the settings of your own business")
        }
        val group = form["group"]
        if (group == null || group !in GROUP_FIELDS) return Reply(400, "Unknown settings group: ${group.orEmpty()}")
        val groupSettings = state.getAsJsonObject("settings").let { all ->
            all.getAsJsonObject(group) ?: JsonObject().also { all.add(group, it) }
        }
        for ((field, value) in form) {
            val key = SETTING_FIELD.matchEntire(field)?.groupValues?.get(1) ?: continue
            when {
                key in BUSINESS_KEYS && key.endsWith("Number") ->
                    business().add(key, value.trim().toIntOrNull()?.let { JsonPrimitive(it) } ?: JsonPrimitive(value))
                key in BUSINESS_KEYS -> business().addProperty(key, value)
                else -> groupSettings.addProperty(key, value)
            }
        }
        return Reply(200, "Settings saved", JsonObject().apply { add("settings", settingsMap()) })
    }

    private fun settingsMap() = JsonObject().apply {
        add("business", business().deepCopy())
        val groups = state.getAsJsonObject("settings")
        for ((group, field) in GROUP_FIELDS) add(field, groups.getAsJsonObject(group)?.deepCopy() ?: JsonObject())
        add("customSettingsMap", state.getAsJsonObject("customSettings").deepCopy())
        add("appSettingsMap", state.getAsJsonObject("labels").deepCopy())
        add("featureSettingsMap", state.getAsJsonObject("features").deepCopy())
    }

    /** application/x-www-form-urlencoded UTF-8; null when a %-escape is malformed. */
    private fun parseForm(body: String): Map<String, String>? = try {
        body.split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to
                URLDecoder.decode(if ('=' in it) it.substringAfter('=') else "", Charsets.UTF_8)
        }
    } catch (e: IllegalArgumentException) {
        null
    }

    private companion object {
        val ROUTES = setOf(
            "GET user/me", "POST device/register", "GET sync",
            "GET business/settings", "POST business/settings", "POST auth/logout",
        )
        val GROUP_FIELDS = linkedMapOf(
            "quotation" to "quotationSettingsMap",
            "invoice" to "invoiceSettingsMap",
            "proforma_invoice" to "proformaInvoiceSettingsMap",
            "purchase_order" to "purchaseOrderSettingsMap",
            "delivery_note" to "deliveryNoteSettingsMap",
            "budget" to "budgetSettingsMap",
        )
        val BUSINESS_KEYS = setOf(
            "quotationPrefix", "quotationNumber", "invoicePrefix", "invoiceNumber", "piPrefix", "piNumber",
            "poPrefix", "poNumber", "dnPrefix", "dnNumber", "budgetPrefix", "budgetNumber",
        )
        val MALFORMED = Reply(400, "Malformed form body")
        val SETTING_FIELD = Regex("""settings\[(.+)]""")
    }
}
