/*
 * Stand-in for the app's account service and its cloud backup service, which can't be had here. It
 * is not the real service. It listens on 127.0.0.1 only and keeps everything in memory: accounts
 * (made at their first sign-in, each on a 60-day trial; it grants no paid membership), sessions,
 * e-mail codes (kept in `outbox` instead of being mailed) and each account's uploaded backups.
 *
 * Paths (the app's base is http://127.0.0.1:PORT):
 *   GET  /v1/auth/config             Google sign-in on, with the Google client id it accepts
 *   POST /v1/auth/google             {idToken} -> {token, account}; the ID token's audience must be
 *                                    that client id (GoogleSignInStandIn issues such tokens)
 *   POST /v1/auth/email/request      {email} -> {challenge}; the code goes to outbox[email]
 *   POST /v1/auth/email/verify       {challenge, code} -> {token, account}
 *   POST /v1/auth/signout            ends the Bearer session
 *   GET  /v1/status                  the Bearer session's {account, subscription}
 *   GET  /v1/backups/latest          the newest backup's metadata, 404 when none
 *   POST /v1/backups                 stores the body (X-Backup-SHA256 must match it, and
 *                                    X-Backup-Base-Revision must name the newest, else 409)
 *   GET  /v1/backups/{revision}      the stored archive
 *
 * Local run: compile it with the tests, then
 *   java -cp target/test-classes:<kotlin-stdlib>:<org.json> com.ixledor.stubs.HealthyantraServerKt [port]
 * and start the app with -Dhealthyantra.server=http://127.0.0.1:PORT.
 */
package com.ixledor.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class HealthyantraServer(port: Int = 0) : AutoCloseable {
    class Account(val id: String, val email: String, val name: String, val trialEndsAt: String)
    class Backup(val meta: JSONObject, val bytes: ByteArray)

    /** The Google client id the service takes ID tokens for. */
    val googleClientId = "stand-in.apps.googleusercontent.com"
    /** E-mail address to the last code sent to it. */
    val outbox = ConcurrentHashMap<String, String>()
    val accounts = ConcurrentHashMap<String, Account>()
    /** Account id to its backups, oldest first. */
    val backups = ConcurrentHashMap<String, MutableList<Backup>>()

    private val sessions = ConcurrentHashMap<String, Account>()
    private val challenges = ConcurrentHashMap<String, Pair<String, String>>()
    private val random = SecureRandom()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/v1/") { exchange -> exchange.use { handle(it) } }
        start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/v1/").trimEnd('/')
        val body = exchange.requestBody.readBytes()
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val account = token?.let { sessions[it] }
        val post = exchange.requestMethod == "POST"
        when {
            path == "auth/config" -> json(exchange, 200, JSONObject().put("googleEnabled", true).put("googleWebClientId", googleClientId))
            post && path == "auth/google" -> {
                val claims = runCatching {
                    JSONObject(String(Base64.getUrlDecoder().decode(JSONObject(String(body)).getString("idToken").split('.')[1])))
                }.getOrNull()
                if (claims == null || claims.optString("aud") != googleClientId) json(exchange, 401, JSONObject().put("error", "bad token"))
                else json(exchange, 200, session(claims.getString("email"), claims.optString("name")))
            }
            post && path == "auth/email/request" -> {
                val email = JSONObject(String(body)).getString("email").lowercase()
                val challenge = UUID.randomUUID().toString()
                val code = "%06d".format(random.nextInt(1_000_000))
                // A new code replaces the earlier ones for that address.
                challenges.entries.removeIf { it.value.first == email }
                challenges[challenge] = email to code
                outbox[email] = code
                json(exchange, 200, JSONObject().put("challenge", challenge))
            }
            post && path == "auth/email/verify" -> {
                val request = JSONObject(String(body))
                val pending = challenges[request.getString("challenge")]
                if (pending == null || pending.second != request.getString("code")) json(exchange, 401, JSONObject().put("error", "bad code"))
                else {
                    challenges.remove(request.getString("challenge"))
                    json(exchange, 200, session(pending.first, ""))
                }
            }
            account == null -> json(exchange, 401, JSONObject().put("error", "not signed in"))
            post && path == "auth/signout" -> {
                sessions.remove(token)
                json(exchange, 200, JSONObject())
            }
            path == "status" -> json(
                exchange, 200,
                JSONObject().put("account", accountJson(account))
                    .put("subscription", JSONObject().put("status", "trial").put("trialEndsAt", account.trialEndsAt)),
            )
            path == "backups/latest" -> backups[account.id]?.lastOrNull()?.let { json(exchange, 200, it.meta) }
                ?: json(exchange, 404, JSONObject().put("error", "no backup"))
            post && path == "backups" -> upload(exchange, account, body)
            path.startsWith("backups/") -> {
                val stored = backups[account.id]?.firstOrNull { it.meta.getString("revision") == path.removePrefix("backups/") }
                if (stored == null) json(exchange, 404, JSONObject().put("error", "no such backup"))
                else {
                    exchange.sendResponseHeaders(200, stored.bytes.size.toLong())
                    exchange.responseBody.write(stored.bytes)
                }
            }
            else -> json(exchange, 404, JSONObject().put("error", "unknown path"))
        }
    }

    private fun upload(exchange: HttpExchange, account: Account, body: ByteArray) {
        val list = backups.getOrPut(account.id) { mutableListOf() }
        synchronized(list) {
            val newest = list.lastOrNull()?.meta?.getString("revision") ?: "none"
            val sha = MessageDigest.getInstance("SHA-256").digest(body).joinToString("") { "%02x".format(it) }
            when {
                exchange.requestHeaders.getFirst("X-Backup-Base-Revision") != newest ->
                    json(exchange, 409, JSONObject().put("error", "a newer backup exists"))
                exchange.requestHeaders.getFirst("X-Backup-SHA256") != sha || body.isEmpty() ->
                    json(exchange, 400, JSONObject().put("error", "body does not match its hash"))
                else -> {
                    val meta = JSONObject().put("schemaVersion", 1).put("accountId", account.id)
                        .put("revision", UUID.randomUUID().toString()).put("sha256", sha).put("byteCount", body.size)
                        .put("format", "noopbak").put("formatVersion", 1).put("createdAt", Instant.now().toString())
                    list += Backup(meta, body)
                    json(exchange, 200, meta)
                }
            }
        }
    }

    /** A new session for the address's account, made on its first sign-in. */
    private fun session(email: String, name: String): JSONObject {
        val account = accounts.getOrPut(email.lowercase()) {
            Account(
                UUID.randomUUID().toString(), email.lowercase(), name.ifBlank { email.substringBefore('@') },
                Instant.now().plus(60, ChronoUnit.DAYS).truncatedTo(ChronoUnit.DAYS).toString().substring(0, 10),
            )
        }
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also(random::nextBytes))
        sessions[token] = account
        return JSONObject().put("token", token).put("account", accountJson(account))
    }

    private fun accountJson(account: Account) =
        JSONObject().put("id", account.id).put("email", account.email).put("displayName", account.name)

    private fun json(exchange: HttpExchange, code: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}

fun main(args: Array<String>) {
    val server = HealthyantraServer(args.getOrNull(0)?.toInt() ?: 8090)
    println("listening on ${server.url}")
}
