/*
 * Talks to the account service over HTTP to sign in with a Google ID token or an e-mailed code,
 * check a saved session, and sign out, keeping the session in SecurePrefs under
 * "healthyantra_account". Every call goes through request, which runs on Dispatchers.IO, throws
 * Failure carrying the HTTP code for any non-2xx reply and parses the body as JSON. Both sign-in
 * paths hand the session JSON to saved, which runs saveVerified to check the token, confirm it
 * with status and bind the account id, then reads back the stored name and membership text. The
 * stored "accountId" survives sign-out, so a later session for a different account throws
 * AccountOwnershipMismatch.
 */
package com.ixledor.ui

import android.content.Context
import com.ixledor.data.SecurePrefs
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object HealthyantraAccountApi {
    /**
     * Where the account service lives. `-Dhealthyantra.server=http://127.0.0.1:PORT` points it (and
     * the cloud backup) at a service on this machine.
     */
    @Volatile var base = System.getProperty("healthyantra.server") ?: "https://account-service.example"
    /**
     * With redirects off, a 3xx reply is not successful and surfaces from request as a Failure
     * with that code instead of being followed.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .followRedirects(false)
        .build()

    suspend fun configuration(): JSONObject =
        request(Request.Builder().url("$base/v1/auth/config").build())

    suspend fun signIn(idToken: String): JSONObject = request(
        Request.Builder().url("$base/v1/auth/google")
            .post(JSONObject().put("idToken", idToken).toString()
                .toRequestBody("application/json".toMediaType())).build()
    )

    suspend fun emailRequest(email: String): JSONObject =
        post("email/request", JSONObject().put("email", email))

    suspend fun emailVerify(challenge: String, code: String): JSONObject =
        post("email/verify", JSONObject().put("challenge", challenge).put("code", code))

    private suspend fun post(route: String, payload: JSONObject): JSONObject = request(
        Request.Builder().url("$base/v1/auth/$route")
            .post(payload.toString().toRequestBody("application/json".toMediaType())).build()
    )

    internal suspend fun status(token: String): JSONObject = request(
        Request.Builder().url("$base/v1/status")
            .header("Authorization", "Bearer $token").build()
    )

    /**
     * Returns false only when no token is saved or the service answers 401, which also deletes the
     * token; any other HTTP code or a network exception keeps the session and returns true.
     */
    suspend fun validateSaved(context: Context): Boolean = withContext(Dispatchers.IO) {
        val store = SecurePrefs.of(context, "healthyantra_account")
        val token = store.getString("token", null) ?: return@withContext false
        try {
            status(token); true
        } catch (failure: Failure) {
            if (failure.code == 401) {
                store.edit().remove("token").commit()
                false
            } else true
        } catch (_: Exception) { true }
    }

    suspend fun saveVerified(context: Context, session: JSONObject) = withContext(Dispatchers.IO) {
        val token = session.getString("token")
        // The token must be 32 to 256 characters in codes 33..126 (printable ASCII without space),
        // so a token containing a space fails with IllegalArgumentException before any network
        // call.
        require(token.length in 32..256 && token.all { it.code in 33..126 })
        val accountId = session.getJSONObject("account").getString("id").lowercase()
        // The result is discarded; this only throws IllegalArgumentException when the id is not
        // UUID-shaped.
        UUID.fromString(accountId)
        val verified = status(token)
        // The service's status for this token must name the same account, compared lowercase, as
        // the sign-in reply did.
        require(verified.getJSONObject("account").getString("id").lowercase() == accountId)
        val store = SecurePrefs.of(context, "healthyantra_account")
        val existing = store.getString("accountId", null)
        // The first save records accountId and clearLocalSession leaves it in place, so only
        // sessions for that same account can be saved afterwards.
        if (existing != null && existing != accountId) {
            throw AccountOwnershipMismatch()
        }
        val membership = verified.optJSONObject("subscription")
        // For example, status "trial" gives "Free trial · ends " plus trialEndsAt; a missing
        // subscription or any other status gives the awaiting-verification text.
        val membershipText = when (membership?.optString("status")) {
            "trial" -> "Free trial · ends ${membership.optString("trialEndsAt")}"
            "active" -> "Membership · through ${membership.optString("paidThrough")}"
            else -> "Membership status awaiting verification"
        }
        // commit writes synchronously and returns false on failure, which check turns into
        // IllegalStateException.
        check(store.edit().putString("token", token).putString("accountId", accountId)
            .putString("displayName", verified.getJSONObject("account").optString("displayName", "Your account"))
            .putString("subscription", membershipText).commit())
    }

    /** Exchanges a Google ID token for a session and saves it. */
    suspend fun submitGoogleIdToken(context: Context, idToken: String): Account = saved(context, signIn(idToken))

    /** Asks the service to e-mail a code; returns the challenge that the code is verified against. */
    suspend fun startEmailSignIn(context: Context, email: String): String =
        emailRequest(email.trim()).getString("challenge")

    suspend fun verifyEmailSignIn(context: Context, email: String, code: String, challenge: String): Account =
        saved(context, emailVerify(challenge, code.trim()))

    /**
     * The token comes from the session itself, while name and membership text are read back from
     * what saveVerified just stored.
     */
    private suspend fun saved(context: Context, session: JSONObject): Account {
        saveVerified(context, session)
        val store = SecurePrefs.of(context, "healthyantra_account")
        return Account(session.getString("token"), store.getString("displayName", "") ?: "", store.getString("subscription", "") ?: "")
    }

    /** Ends the session on the service (one it no longer knows counts as ended), then on this device. */
    suspend fun signOut(context: Context) {
        val token = SecurePrefs.of(context, "healthyantra_account").getString("token", null)
        // A 401 means the service already forgot the session; any other Failure or network
        // exception propagates and the local session is kept.
        if (token != null) try {
            request(Request.Builder().url("$base/v1/auth/signout").header("Authorization", "Bearer $token")
                .post(ByteArray(0).toRequestBody()).build())
        } catch (failure: Failure) {
            if (failure.code != 401) throw failure
        }
        withContext(Dispatchers.IO) { clearLocalSession(context) }
    }

    /** Forgets the session; the account this phone's data is bound to stays. */
    fun clearLocalSession(context: Context) {
        check(SecurePrefs.of(context, "healthyantra_account").edit()
            .remove("token").remove("displayName").remove("subscription").commit())
    }

    /**
     * use closes the response on every path; a missing body raises IllegalStateException.
     */
    private suspend fun request(request: Request): JSONObject = withContext(Dispatchers.IO) {
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw Failure(response.code)
            JSONObject(response.body?.string() ?: error("Missing account response"))
        }
    }

    /** A saved session: its token, the account's name and the membership text. */
    data class Account(val token: String, val name: String, val status: String)

    /**
     * code holds the HTTP status of the rejected reply.
     */
    class Failure(val code: Int) : Exception("Account service error")
}
