/*
 * Keeps a per-account cloud copy of the local health database and restores from it in two phases.
 * The public actions run through action, which serializes them under one mutex on the IO
 * dispatcher and turns any failure into the state flow's message. auth confirms the stored token
 * with the server and pins the account id. Uploads export the database to a temporary archive,
 * hash it, and post it with the last accepted revision as base. Restores download and verify an
 * archive and mark it pending, and applyPendingAtLaunch imports it on a later start after saving a
 * recovery export; the preference keys accepted.<id>, dataOwner, pendingRevision and
 * restoreAttempted carry decisions between these steps.
 */
package com.ixledor.data

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/**
 * Internal Healthyantra cloud backup. A downloaded backup is only staged; it is applied
 * at the next launch, after the existing database has been exported as a recovery copy.
 */
object HealthyantraCloudSnapshots {
    /**
     * decision means the user must choose Restore or Keep local first; available means a cloud
     * backup exists; restart means a staged restore is waiting or needs attention.
     */
    data class State(
        val message: String = "Sign in to check your cloud backup.",
        val busy: Boolean = false,
        val decision: Boolean = false,
        val available: Boolean = false,
        val restart: Boolean = false,
    )

    /** Where the backups are kept; `-Dhealthyantra.server=http://127.0.0.1:PORT` points it at a service on this machine. */
    @Volatile var base = System.getProperty("healthyantra.server") ?: "https://cloud-backup.example"
    /**
     * 256 MiB, which is 268,435,456 bytes; it bounds both the exported upload and the downloaded
     * archive.
     */
    private const val maximum = 256L * 1024 * 1024
    private val mutable = MutableStateFlow(State())
    val state: StateFlow<State> = mutable.asStateFlow()
    /**
     * Held by action, so checkCloud, keepLocal, upload and stageRestore never overlap;
     * applyPendingOnWorker does not take it.
     */
    private val mutex = Mutex()
    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * With redirects off, a 3xx reply is returned as is and json treats it as a failed request.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS).readTimeout(180, TimeUnit.SECONDS).writeTimeout(180, TimeUnit.SECONDS)
        .followRedirects(false).followSslRedirects(false).build()

    /**
     * Every account key read or written below lives in this one preference file.
     */
    private fun prefs(c: Context) = SecurePrefs.of(c, "healthyantra_account")
    /**
     * The path is appended to base unchanged, so it must start with a slash.
     */
    private fun request(path: String, token: String) = Request.Builder().url("$base$path").header("Authorization", "Bearer $token")
    /**
     * missingIsNull lets latest read a 404 as "no backup yet"; a 409 gets its own message because
     * upload sends a base revision the server can refuse.
     */
    private fun json(request: Request, missingIsNull: Boolean = false): JSONObject? = http.newCall(request).execute().use { response ->
        if (missingIsNull && response.code == 404) return null
        if (!response.isSuccessful) error(if (response.code == 409) "Another phone saved a newer backup. Check cloud again before uploading." else "Cloud request failed (${response.code}). Local data is unchanged.")
        // The body is buffered fully, but only up to 16 KiB, before being parsed as JSON.
        JSONObject(String((response.body ?: error("Missing cloud response")).byteStream().use { it.readBytesLimited(16 * 1024) }, Charsets.UTF_8))
    }

    /**
     * Fails as soon as the running total passes limit, before that chunk is written. With limit
     * 16384 and 8192-byte reads, the third read makes 24576 and throws.
     */
    private fun InputStream.readBytesLimited(limit: Int): ByteArray {
        val out = ByteArrayOutputStream(); val chunk = ByteArray(DEFAULT_BUFFER_SIZE); var total = 0
        while (true) { val n = read(chunk); if (n < 0) break; total += n; check(total <= limit) { "Check failed." }; out.write(chunk, 0, n) }
        return out.toByteArray()
    }

    /**
     * Returns the token and the lowercased account id. UUID.fromString throws if the id is not a
     * UUID. The first success pins accountId, and a later different id fails here. commit is
     * synchronous, and a false result aborts the action.
     */
    private fun auth(c: Context): Pair<String, String> {
        val token = prefs(c).getString("token", null) ?: error("Sign in with Google first.")
        val id = json(request("/v1/status", token).build())!!.getJSONObject("account").getString("id").lowercase()
        UUID.fromString(id)
        val cached = prefs(c).getString("accountId", null)
        check(cached == null || cached == id) { "Account changed. Sign in again." }
        check(prefs(c).edit().putString("accountId", id).commit()) { "Check failed." }
        return token to id
    }

    // Rejects backup metadata of another account or outside the supported archive format and size.
    internal fun validate(m: JSONObject, account: String) {
        // The id from auth is already lowercase, so both sides are compared lowercased.
        check(m.getInt("schemaVersion") == 1 && m.getString("accountId").lowercase() == account) { "Check failed." }
        UUID.fromString(m.getString("revision"))
        // Lowercase 64-character hex, the same form hash produces, so the two can be compared as
        // strings.
        check(m.getString("sha256").matches(Regex("[a-f0-9]{64}"))) { "Check failed." }
        check(m.getLong("byteCount") in 1..maximum && m.getString("format") == "noopbak" && m.getInt("formatVersion") == 1) { "Check failed." }
    }

    /**
     * Null only on 404; any other metadata either passes validate or throws.
     */
    private fun latest(token: String, id: String): JSONObject? = json(request("/v1/backups/latest", token).build(), true)?.also { validate(it, id) }

    private suspend fun action(block: () -> Unit) = withContext(Dispatchers.IO) { mutex.withLock {
        mutable.value = mutable.value.copy(busy = true)
        // Only message changes on failure, so the other State fields keep their previous values;
        // busy is cleared in finally on every path.
        try { block() } catch (e: Exception) { mutable.value = mutable.value.copy(message = e.message ?: "Cloud backup failed. Local data is unchanged.") }
        finally { mutable.value = mutable.value.copy(busy = false) }
    } }

    suspend fun checkCloud(c: Context) = action {
        val (token, id) = auth(c); val m = latest(token, id)
        val owner = prefs(c).getString("dataOwner", null)
        // Example: if keepLocal stored accepted.<id> = "none" and a backup with revision R appears
        // later, "none" != R makes decision true.
        val conflict = owner != null && owner != id; val decision = conflict || (m != null && prefs(c).getString("accepted.$id", null) != m.getString("revision"))
        val text = if (owner != null && owner != id) "This phone contains another account’s history. Uploads are blocked; restore your account’s backup." else if (m == null) "No cloud backup yet. Your data will back up automatically." else "Cloud backup from ${m.getString("createdAt")}"
        // Replaces the whole State; restart reflects whether a staged restore is still waiting.
        mutable.value = State(text, false, decision, m != null, prefs(c).contains("pendingRevision"))
    }

    /**
     * getString("dataOwner", id) falls back to id, so a phone with no owner passes. Storing the
     * current revision (or "none") as accepted clears decision and lets upload's base-revision
     * check pass.
     */
    suspend fun keepLocal(c: Context) = action { val (token, id) = auth(c); val m = latest(token, id); check(prefs(c).getString("dataOwner", id) == id) { "This phone contains another account’s data. Restore your cloud backup or use a separate app profile before uploading." }; check(prefs(c).edit().putString("accepted.$id", m?.getString("revision") ?: "none").putString("dataOwner", id).commit()) { "Check failed." }; mutable.value = mutable.value.copy(decision = false, message = "Local history retained; future uploads create a separate backup revision.") }

    suspend fun upload(c: Context) = action {
        // An upload is refused while a staged restore waits.
        check(!prefs(c).contains("pendingRevision")) { "Reopen the app to finish restore first." }
        val (token, id) = auth(c); val previous = latest(token, id)
        check(prefs(c).getString("dataOwner", id) == id) { "Local data belongs to another account. Restore before backing up." }
        // Prevents uploading over a cloud revision the user has not accepted.
        check(previous == null || prefs(c).getString("accepted.$id", null) == previous.getString("revision")) { "A cloud backup is available. Choose Restore or Keep local first." }
        // A random name in cacheDir; finally removes the file on success and on failure.
        val file = File(c.cacheDir, "cloud-${UUID.randomUUID()}.noopbak"); try {
            // An empty export also fails, because the range starts at 1.
            DataBackup.exportTo(c, Uri.fromFile(file)); check(file.length() in 1..maximum) { "Backup exceeds the 256 MB cloud limit." }
            val digest = hash(file)
            // Each call sends a fresh X-Backup-ID. The base revision is "none" when the cloud
            // holds no backup.
            val result = json(request("/v1/backups", token).header("X-Backup-ID", UUID.randomUUID().toString()).header("X-Backup-SHA256", digest).header("X-Backup-Base-Revision", previous?.getString("revision") ?: "none").post(file.asRequestBody("application/zip".toMediaType())).build())!!
            // The server's reply must echo the local digest and exact size.
            validate(result, id); check(result.getString("sha256") == digest && result.getLong("byteCount") == file.length()) { "Check failed." }
            // Accepting the new revision means the next checkCloud finds nothing to decide.
            check(prefs(c).edit().putString("accepted.$id", result.getString("revision")).putString("dataOwner", id).putLong("lastBackup", System.currentTimeMillis()).commit()) { "Check failed." }
            mutable.value = State("All supported health data backed up successfully.", false, false, true, false)
        } finally { file.delete() }
    }

    /** Checks the cloud, then backs up when [trusted] agrees and no choice or restart is pending. */
    suspend fun signInWhenTrusted(c: Context, trusted: () -> Boolean) {
        // checkCloud reports errors only through state, so the flags read here are whatever state
        // holds once it returns.
        checkCloud(c)
        if (trusted() && !state.value.decision && !state.value.restart) upload(c)
    }

    suspend fun stageRestore(c: Context) = action {
        // Downloads into temp and moves it to staged only after size and hash match the metadata.
        val (token, id) = auth(c); val m = latest(token, id) ?: error("No cloud backup available.")
        val staged = File(c.filesDir, "healthyantra-pending.noopbak"); val temp = File(c.filesDir, "healthyantra-download.tmp")
        try {
            http.newCall(request("/v1/backups/${m.getString("revision")}", token).build()).execute().use { response ->
                check(response.isSuccessful) { "Check failed." }; (response.body?.byteStream() ?: error("Missing archive")).use { input ->
                    temp.outputStream().use { output -> val buffer = ByteArray(64 * 1024); var total = 0L
                        // Stops as soon as the stream passes the declared byteCount or maximum.
                        while (true) { val read = input.read(buffer); if (read < 0) break; total += read; check(total <= m.getLong("byteCount") && total <= maximum) { "Check failed." }; output.write(buffer, 0, read) }
                        // The data is synced to storage before it is measured, hashed and renamed.
                        output.fd.sync() } } }
            check(temp.length() == m.getLong("byteCount") && hash(temp) == m.getString("sha256")) { "Backup integrity check failed." }
            check(temp.renameTo(staged)) { "Check failed." }
            // Clearing restoreAttempted stops a freshly staged restore from being treated as
            // interrupted.
            check(prefs(c).edit().putString("pendingRevision", m.getString("revision")).putString("pendingOwner", id).putString("pendingHash", m.getString("sha256")).remove("restoreAttempted").commit()) { "Check failed." }
            mutable.value = State("Backup verified. Fully close AROGYANTRA and reopen to restore safely. Existing data will be saved as a recovery copy.", false, false, false, true)
        } finally { temp.delete() }
    }

    /**
     * runBlocking holds the calling thread until the import attempt ends; p can be supplied by the
     * caller.
     */
    fun applyPendingAtLaunch(c: Context, p: SharedPreferences = prefs(c)) = runBlocking(Dispatchers.IO) { applyPendingOnWorker(c, p) }

    private fun applyPendingOnWorker(c: Context, p: SharedPreferences) {
        val rev = p.getString("pendingRevision", null) ?: return
        // The flag is still set only if an earlier attempt never reached the final commit, so it
        // stops instead of retrying on its own.
        if (p.getBoolean("restoreAttempted", false)) {
            mutable.value = State("Restore was interrupted. Your recovery backup is retained. Check cloud and explicitly restore again to retry.", false, false, false, true); return
        }
        try {
            val id = p.getString("pendingOwner", null) ?: error("Missing restore account")
            // The restore needs the same pinned account and a stored token.
            check(id == p.getString("accountId", null) && p.contains("token")) { "Sign in to the same account before restoring." }
            val file = File(c.filesDir, "healthyantra-pending.noopbak")
            // The staged file is hashed again here; a missing file makes hash throw, and the catch
            // below reports it.
            check(hash(file) == p.getString("pendingHash", null)) { "Staged backup integrity check failed." }
            val recovery = File(c.filesDir, "healthyantra-recovery-${System.currentTimeMillis()}.noopbak")
            // A timestamped recovery export is written only when the database file exists.
            if (c.getDatabasePath("noop_whoop.db").exists()) DataBackup.exportTo(c, Uri.fromFile(recovery))
            // Committed before importing, so a crash mid-import is caught at the next launch.
            check(p.edit().putBoolean("restoreAttempted", true).commit()) { "Check failed." }
            val result = DataBackup.importFrom(c, Uri.fromFile(file))
            // Only NeedsRestart counts as success; any other result is thrown with its value in
            // the message.
            check(result == DataBackup.ImportResult.NeedsRestart) { "Restore could not be completed: $result" }
            // Clears every pending key and records the owner and accepted revision in one commit.
            check(p.edit().putString("dataOwner", id).putString("accepted.$id", rev).remove("pendingRevision").remove("pendingOwner").remove("pendingHash").remove("restoreAttempted").commit()) { "Check failed." }
            file.delete(); mutable.value = State("Cloud backup restored. Reconnect your wearable on this phone.", false, false, true, false)
        } catch (e: Exception) { mutable.value = State(e.message ?: "Restore failed; original data retained.", false, false, false, true) }
    }

    // Hourly: check the cloud, then back up unless a decision is pending or the last backup is recent.
    fun start(c: Context) { scope.launch { while (isActive) { if (prefs(c).contains("token") && !prefs(c).contains("pendingRevision")) { checkCloud(c); if (!state.value.decision && System.currentTimeMillis() - prefs(c).getLong("lastBackup", 0) > 60 * 60_000) upload(c) }; delay(60 * 60_000L) } } }

    /**
     * Streams SHA-256 in 64 KiB blocks. The 32-byte digest becomes 64 lowercase hex characters,
     * two per byte, matching validate's pattern.
     */
    internal fun hash(file: File): String { val d = MessageDigest.getInstance("SHA-256"); file.inputStream().use { input -> val b = ByteArray(64 * 1024); while (true) { val n = input.read(b); if (n < 0) break; d.update(b, 0, n) } }; return d.digest().joinToString("") { "%02x".format(it) } }
}
