// Stand-in for the app's API server and update server, which can't be had here: a small HTTP
// server on loopback that answers the requests of WebService and UpdateModel from a data file
// (stubs/data.json by default), read again on every request. Started by the tests and by the
// README's start command; not part of the app.
package com.pelralia.yonghuitv.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class StubServer(private val dataFile: File, private val port: Int = 0) {

    private var server: HttpServer? = null

    /** Logged-in tokens and the account name of each. */
    private val tokens = ConcurrentHashMap<String, String>()

    val url: String get() = "http://127.0.0.1:${server!!.address.port}/"

    /** Listens on loopback; after stop() it listens on the same port again. */
    fun start(): StubServer {
        val address = InetSocketAddress(InetAddress.getLoopbackAddress(), server?.address?.port ?: port)
        server = HttpServer.create(address, 0).apply {
            createContext("/") { exchange -> exchange.use { handle(it) } }
            start()
        }
        return this
    }

    /** Starts, and points the app's settings (RetrofitClient, UpdateModel) at this server. */
    fun serveApp(): StubServer = start().also {
        System.setProperty("yonghuitv.api.url", url)
        System.setProperty("yonghuitv.update.url", "${url}files/version.xml")
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val data = JsonParser().parse(dataFile.readText()).asJsonObject
        val params = form(exchange.requestURI.rawQuery) + form(String(exchange.requestBody.readBytes()))
        val token = params["token"] ?: ""
        val path = exchange.requestURI.path
        when {
            path == "/api/user/login" -> login(exchange, data, params)
            path == "/api/user/logOut" -> {
                val ended = tokens.remove(token) != null
                answer(exchange, ended, if (ended) JsonObject() else null)
            }
            path == "/api/device/deviceGroups" && tokens.containsKey(token) ->
                answer(exchange, true, JsonObject().apply { add("deviceGroups", groups(data)) })
            path == "/api/device/devices" && tokens.containsKey(token) -> {
                val group = data.getAsJsonArray("groups").map { it.asJsonObject }
                    .firstOrNull { it["id"].asString == params["groupId"] }
                answer(exchange, group != null, group?.let {
                    JsonObject().apply { add("devices", it.getAsJsonArray("devices")) }
                })
            }
            path.startsWith("/api/") -> answer(exchange, false, null)
            path == "/files/version.xml" -> {
                val update = data.getAsJsonObject("update")
                send(exchange, "text/xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>" +
                        "<version>${update["version"].asString}</version>" +
                        "<url>${url}files/${update["apk"].asString}</url></update>").toByteArray())
            }
            else -> {
                val apk = File(dataFile.absoluteFile.parentFile, path.removePrefix("/files/"))
                val update = data.getAsJsonObject("update")
                if (path == "/files/${update["apk"].asString}" && apk.isFile) {
                    send(exchange, "application/vnd.android.package-archive", apk.readBytes())
                } else {
                    exchange.sendResponseHeaders(404, -1)
                }
            }
        }
    }

    /** The password arrives as the lowercase hex MD5 of the account's password. */
    private fun login(exchange: HttpExchange, data: JsonObject, params: Map<String, String>) {
        val account = data.getAsJsonArray("accounts").map { it.asJsonObject }.firstOrNull {
            it["name"].asString == params["username"] && md5(it["password"].asString) == params["password"]
        }
        if (account == null) {
            answer(exchange, false, null)
            return
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = account["name"].asString
        answer(exchange, true, JsonObject().apply {
            addProperty("name", account["name"].asString)
            addProperty("token", token)
            addProperty("phone", account["phone"].asString)
        })
    }

    private fun groups(data: JsonObject) = JsonArray().apply {
        data.getAsJsonArray("groups").map { it.asJsonObject }.forEach { group ->
            add(JsonObject().apply {
                addProperty("groupName", group["groupName"].asString)
                addProperty("count", group.getAsJsonArray("devices").size())
                addProperty("id", group["id"].asString)
            })
        }
    }

    private fun answer(exchange: HttpExchange, success: Boolean, data: JsonObject?) {
        val bean = JsonObject().apply {
            addProperty("success", success)
            add("data", data)
        }
        send(exchange, "application/json; charset=utf-8", Gson().toJson(bean).toByteArray())
    }

    private fun send(exchange: HttpExchange, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun form(text: String?): Map<String, String> =
        (text ?: "").split("&").filter { "=" in it }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun md5(text: String) = MessageDigest.getInstance("MD5")
        .digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
