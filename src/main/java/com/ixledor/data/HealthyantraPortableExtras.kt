/*
 * Converts a handful of local profile and journal settings to and from a portable JSON document
 * made of a version, a preferences map of typed entries and a files map. snapshot starts from the
 * last applied document, overwrites or removes each known key from current local state, and
 * validates its own output. apply validates incoming bytes and decodes every entry before touching
 * storage, then writes the avatar file and both preference stores. Preferences this code doesn't
 * map ride along in the cached document, so a later snapshot keeps them. validate is the gate both
 * paths share, and any failed check throws.
 */
package com.ixledor.data

import android.content.Context
import java.io.File
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject

object HealthyantraPortableExtras {
    const val ENTRY_NAME = "extras.json"
    /**
     * Upper bound for the whole document, 24 MiB; each decoded data entry has its own tighter cap
     * in validate and apply.
     */
    const val MAX_BYTES = 24 * 1024 * 1024
    /**
     * Preferences key holding the last applied document; snapshot builds on top of it so keys this
     * code doesn't manage carry forward.
     */
    private const val CACHE = "healthyantra.portableExtras.forwarded"
    /**
     * Maps each canonical string-list key to the local preferences key it is stored under;
     * snapshot, validate and apply all iterate it.
     */
    private val stringLists = mapOf(
        "journal.customQuestions" to "noop.journalCustomQuestions",
        "journal.hiddenQuestions" to "noop.journalHiddenQuestions"
    )

    /**
     * Returns the parsed root or throws: require failures give IllegalArgumentException, and
     * missing or mistyped JSON fields give JSONException. It checks version 1, at most 10_000
     * preference keys, and that preferences and files are objects. It then checks the shape of
     * each known typed entry and lets unknown keys pass unchecked.
     */
    fun validate(bytes: ByteArray): JSONObject {
        require(bytes.size <= MAX_BYTES)
        val root = JSONObject(bytes.toString(Charsets.UTF_8)); require(root.getInt("version") == 1)
        // The bare getJSONObject on files only asserts that the object exists.
        require(root.getJSONObject("preferences").length() <= 10_000); root.getJSONObject("files")
        val prefs = root.getJSONObject("preferences")
        for (key in listOf("profile.avatarImageData", "journal.catalog.v2", "caffeine.intakes")) {
            val item = prefs.optJSONObject(key) ?: continue
            require(item.getString("type") == "data")
            // Each data entry must decode as Base64 and stay within 8_388_608 bytes before its
            // contents are inspected.
            val decoded = Base64.getDecoder().decode(item.getString("value")); require(decoded.size <= 8_388_608)
            // The avatar is raw image bytes, so only its size is checked; the other two entries
            // hold JSON arrays.
            if (key == "profile.avatarImageData") continue
            val rows = JSONArray(decoded.toString(Charsets.UTF_8))
            for (index in 0 until rows.length()) {
                val row = rows.getJSONObject(index)
                if (key == "caffeine.intakes") require(row.getDouble("at").isFinite())
                else {
                    // Catalog rows need a canonical string and a kind object naming bool or
                    // numeric; when numeric is present it must itself be an object.
                    row.getString("canonical"); val kind = row.getJSONObject("kind")
                    require(kind.has("bool") || kind.has("numeric"))
                    if (kind.has("numeric")) kind.getJSONObject("numeric")
                }
            }
        }
        // The date of birth is epoch seconds as a double; NaN or infinity is refused.
        prefs.optJSONObject("profile.dateOfBirth")?.let { require(it.getString("type") == "date" && it.getDouble("value").isFinite()) }
        stringLists.keys.forEach { key ->
            prefs.optJSONObject(key)?.let { item ->
                require(item.getString("type") == "strings")
                // Each element is read with getString, so the check fails wherever that call
                // throws.
                val values = item.getJSONArray("value"); for (index in 0 until values.length()) values.getString(index)
            }
        }
        return root
    }

    /**
     * Wraps a value in the type/value envelope that every managed preference uses.
     */
    private fun typed(type: String, value: Any) = JSONObject().put("type", type).put("value", value)
    private fun b64(data: ByteArray) = Base64.getEncoder().encodeToString(data)

    fun snapshot(context: Context): ByteArray {
        val prefs = context.getSharedPreferences("noop_prefs", Context.MODE_PRIVATE)
        val profile = context.getSharedPreferences("noop_profile", Context.MODE_PRIVATE)
        // If the cached document no longer validates, snapshot throws rather than falling back to
        // an empty one.
        val root = prefs.getString(CACHE, null)?.let { validate(it.toByteArray()) }
            ?: JSONObject().put("version", 1).put("preferences", JSONObject()).put("files", JSONObject())
        val values = root.getJSONObject("preferences")
        // Stored milliseconds become fractional seconds, so 1_500 ms becomes 1.5.
        if (profile.contains("date_of_birth")) values.put("profile.dateOfBirth", typed("date", profile.getLong("date_of_birth", 0L) / 1000.0)) else values.remove("profile.dateOfBirth")
        val avatar = File(context.filesDir, "avatar.jpg")
        // The avatar goes in only when the flag is set and the file exists; otherwise any cached
        // copy is dropped.
        if (profile.getBoolean("avatar_present", false) && avatar.exists()) values.put("profile.avatarImageData", typed("data", b64(avatar.readBytes()))) else values.remove("profile.avatarImageData")
        // The local form is one newline-joined string and empty lines are dropped, so "a\n\nb"
        // becomes ["a","b"].
        stringLists.forEach { (canonical, local) -> if (prefs.contains(local)) values.put(canonical, typed("strings", JSONArray(prefs.getString(local, "")!!.split('\n').filter { it.isNotEmpty() }))) else values.remove(canonical) }
        // Each row is rewritten into the canonical shape. A kind string "numeric" with a top-level
        // unitLabel becomes kind {numeric:{unitLabel}}, and any other kind becomes {bool:{}}.
        // group is lowercased, defaulting to "other".
        if (prefs.contains("noop.journalCatalogV2")) {
            val source = JSONArray(prefs.getString("noop.journalCatalogV2", "[]"))
            for (index in 0 until source.length()) {
                val item = source.getJSONObject(index)
                val kind = JSONObject()
                if (item.optString("kind") == "numeric") {
                    val numeric = JSONObject()
                    if (item.has("unitLabel")) numeric.put("unitLabel", item.get("unitLabel"))
                    kind.put("numeric", numeric)
                } else kind.put("bool", JSONObject())
                item.put("kind", kind).remove("unitLabel"); item.put("group", item.optString("group", "other").lowercase())
            }
            values.put("journal.catalog.v2", typed("data", b64(source.toString().toByteArray())))
        } else values.remove("journal.catalog.v2")
        // Intake times are shifted by the constant below, and apply adds the same amount back, so
        // a round trip restores each at value.
        if (prefs.contains("noop.caffeineIntakes")) {
            val source = JSONArray(prefs.getString("noop.caffeineIntakes", "[]"))
            // 978_307_200 = seconds between 1970-01-01 and 2001-01-01
            for (index in 0 until source.length()) { val item = source.getJSONObject(index); item.put("at", item.getDouble("at") - 978_307_200.0) }
            values.put("caffeine.intakes", typed("data", b64(source.toString().toByteArray())))
        } else values.remove("caffeine.intakes")
        // The output passes through validate before it is returned, so snapshot throws instead of
        // emitting a document apply would reject.
        return root.toString().toByteArray().also(::validate)
    }

    /**
     * All parsing and decoding happens before any write, so a malformed entry throws while local
     * state is still untouched. The avatar file is written first, then both editors, with the
     * accepted document cached under CACHE. If profile's commit fails, prefs is never committed
     * and check throws.
     */
    fun apply(context: Context, bytes: ByteArray) {
        val root = validate(bytes); val values = root.getJSONObject("preferences")
        val prefs = context.getSharedPreferences("noop_prefs", Context.MODE_PRIVATE).edit()
        val profile = context.getSharedPreferences("noop_profile", Context.MODE_PRIVATE).edit()
        val dateOfBirth = values.optJSONObject("profile.dateOfBirth")?.let {
            // Seconds are scaled back to milliseconds and truncated, so 1.5 becomes 1_500.
            require(it.getString("type") == "date"); (it.getDouble("value") * 1000).toLong()
        }
        val avatar = values.optJSONObject("profile.avatarImageData")?.let {
            require(it.getString("type") == "data"); Base64.getDecoder().decode(it.getString("value")).also { image -> require(image.size <= 8_388_608) }
        }
        val catalog = values.optJSONObject("journal.catalog.v2")?.let {
            require(it.getString("type") == "data")
            val rows = JSONArray(Base64.getDecoder().decode(it.getString("value")).toString(Charsets.UTF_8))
            for (index in 0 until rows.length()) {
                val item = rows.getJSONObject(index); val kind = item.getJSONObject("kind")
                // This reverses snapshot's catalog mapping: kind becomes a plain string, and a
                // numeric unitLabel moves back onto the row.
                if (kind.has("numeric")) { item.put("kind", "numeric"); kind.getJSONObject("numeric").opt("unitLabel")?.let { label -> item.put("unitLabel", label) } }
                else item.put("kind", "bool")
                // Only the first character is uppercased, so "sleep" becomes "Sleep".
                item.put("group", item.optString("group", "other").replaceFirstChar { char -> char.uppercase() })
            }
            rows.toString()
        }
        val intakes = values.optJSONObject("caffeine.intakes")?.let {
            require(it.getString("type") == "data")
            val rows = JSONArray(Base64.getDecoder().decode(it.getString("value")).toString(Charsets.UTF_8))
            for (index in 0 until rows.length()) {
                val item = rows.getJSONObject(index)
                item.put("at", item.getDouble("at") + 978_307_200.0)
            }
            rows.toString()
        }
        // Each present list is joined with newlines into the local single-string form; absent
        // lists map to null and are removed below.
        val listValues = stringLists.mapValues { (canonical, _) -> values.optJSONObject(canonical)?.let { item -> require(item.getString("type") == "strings"); item.getJSONArray("value").let { array -> (0 until array.length()).joinToString("\n") { array.getString(it) } } } }
        val directory = context.filesDir; val target = File(directory, "avatar.jpg")
        // The new avatar is written to a staging file and renamed over avatar.jpg. Without an
        // avatar entry the existing file is deleted instead, and a failed rename or delete throws.
        val staged = File(context.filesDir, "avatar.restore.tmp"); if (avatar != null) { staged.writeBytes(avatar); check(staged.renameTo(target)) } else check(!target.exists() || target.delete())
        if (dateOfBirth != null) profile.putLong("date_of_birth", dateOfBirth) else profile.remove("date_of_birth")
        // The flag tracks whether this document carried an avatar, which is the condition snapshot
        // checks before reading the file.
        if (avatar != null) profile.putBoolean("avatar_present", true) else profile.putBoolean("avatar_present", false)
        if (catalog != null) prefs.putString("noop.journalCatalogV2", catalog) else prefs.remove("noop.journalCatalogV2")
        if (intakes != null) prefs.putString("noop.caffeineIntakes", intakes) else prefs.remove("noop.caffeineIntakes")
        stringLists.forEach { (canonical, value) -> if (listValues[canonical] != null) prefs.putString(value, listValues[canonical]) else prefs.remove(value) }
        // The whole accepted document, including keys not mapped here, becomes the base for the
        // next snapshot.
        prefs.putString(CACHE, root.toString())
        check(profile.commit() && prefs.commit())
    }
}
