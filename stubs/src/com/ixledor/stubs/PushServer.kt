/*
 * Stand-in for the user's own self-hosted push server: the receiving end of the app's push export
 * (com.ixledor.push). It is not a real product's server. It listens on 127.0.0.1 only, checks the
 * Bearer token it was started with, lists the streams it accepts, and stores every day the app
 * pushes, in memory, for tests and local runs to read back.
 *
 * Paths, under the base path /push (the app's endpoint is http://127.0.0.1:PORT/push):
 *   GET  capabilities                 version, backfill window and accepted streams (a token, if
 *                                     sent, must be right)
 *   POST runs                         starts a run: {run_id, range_start, range_end}
 *                                     -> {operation_id, reservation_id}
 *   PUT  runs/{operation}/days/{day}  one day's data, stored under the day
 *   POST runs/{operation}/complete    ends the run
 *
 * Local run: compile it with the tests, then
 *   java -cp target/test-classes:<kotlin-stdlib> com.ixledor.stubs.PushServerKt [port] [token]
 * It prints "listening on http://127.0.0.1:PORT/push" and each day it receives.
 */
package com.ixledor.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class PushServer(
    private val token: String,
    private val streams: List<String> = listOf("daily_metrics", "heart_rate", "sleep_sessions"),
    port: Int = 0,
) : AutoCloseable {
    /** Day (yyyy-MM-dd) to the last body pushed for it. */
    val days = ConcurrentHashMap<String, String>()
    /** Operation id to the body that started it. */
    val runs = ConcurrentHashMap<String, String>()
    val completed: MutableSet<String> = ConcurrentHashMap.newKeySet()
    var onDay: (String, String) -> Unit = { _, _ -> }

    private val ids = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/push/") { exchange -> exchange.use { handle(it) } }
        start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}/push"

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/push/").trimEnd('/').split('/')
        val auth = exchange.requestHeaders.getFirst("Authorization")
        val authorised = auth == "Bearer $token"
        val body = exchange.requestBody.readBytes().decodeToString()
        val method = exchange.requestMethod
        when {
            method == "GET" && path == listOf("capabilities") ->
                if (auth != null && !authorised) reply(exchange, 401, """{"error":"bad token"}""")
                else reply(
                    exchange, 200,
                    """{"version":"1","max_backfill_days":30,"streams":[${streams.joinToString(",") { "\"$it\"" }}]}""",
                )
            !authorised -> reply(exchange, 401, """{"error":"bad token"}""")
            method == "POST" && path == listOf("runs") -> {
                val n = ids.incrementAndGet()
                runs["op-$n"] = body
                reply(exchange, 200, """{"operation_id":"op-$n","reservation_id":"res-$n"}""")
            }
            method == "PUT" && path.size == 4 && path[0] == "runs" && path[2] == "days" ->
                if (!runs.containsKey(path[1]) || path[1] in completed) reply(exchange, 404, """{"error":"no open run"}""")
                else {
                    days[path[3]] = body
                    onDay(path[3], body)
                    reply(exchange, 200, "{}")
                }
            method == "POST" && path.size == 3 && path[0] == "runs" && path[2] == "complete" ->
                if (!runs.containsKey(path[1])) reply(exchange, 404, """{"error":"no such run"}""")
                else {
                    completed += path[1]
                    reply(exchange, 200, "{}")
                }
            else -> reply(exchange, 404, """{"error":"not found"}""")
        }
    }

    private fun reply(exchange: HttpExchange, code: Int, json: String) {
        val bytes = json.encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}

fun main(args: Array<String>) {
    val server = PushServer(token = args.getOrElse(1) { "secret" }, port = args.getOrNull(0)?.toInt() ?: 8089)
    server.onDay = { day, body -> println("received $day: $body") }
    println("listening on ${server.url}")
}
