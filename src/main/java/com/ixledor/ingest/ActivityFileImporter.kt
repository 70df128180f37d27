/*
 * Turns one GPX, TCX or FIT file into a single workout row plus heart-rate samples, both stored
 * under the activity-file id. importExport reads the bytes and picks a parser. A .FIT tag goes to
 * the binary FIT reader, anything else to the XML pull parser. Both return timed points and report
 * the sport through a callback, where the last call wins. The workout's span, heart-rate average
 * and peak, distance and route polyline are then derived from the sorted points, with great-circle
 * distance as the fallback when the file holds no distance values.
 */
package com.ixledor.ingest

import android.content.Context
import android.net.Uri
import android.util.Xml
import com.ixledor.analytics.RouteMath
import com.ixledor.data.HrSample
import com.ixledor.data.ImportSummary
import com.ixledor.data.WhoopRepository
import com.ixledor.data.WorkoutRow
import org.xmlpull.v1.XmlPullParser
import java.time.OffsetDateTime

/**
 * Imports one workout file (GPX, TCX or FIT) as an `activity-file` workout with its route,
 * heart rate and distance; its heart-rate points are stored as samples.
 */
object ActivityFileImporter {
    const val SOURCE = "activity-file"
    /**
     * This is the size cap handed to readUri, 100 MiB.
     */
    private const val FILE_CAP = 100L * 1024 * 1024
    /**
     * Added to a FIT timestamp to give Unix epoch seconds, since FIT counts seconds from its own
     * epoch.
     */
    private const val FIT_EPOCH = 631_065_600L

    /**
     * One track point. Every field but ts may be missing, since files can omit position, heart
     * rate or distance on any point.
     */
    private class Point(val ts: Long, val lat: Double?, val lon: Double?, val hr: Int?, val distM: Double?)

    suspend fun importExport(context: Context, uri: Uri, repo: WhoopRepository): ImportSummary {
        val bytes = context.readUri(uri, FILE_CAP)
        var sport = "other"
        /**
         * A FIT file carries the ASCII tag .FIT at bytes 8 to 11 of its header. Anything else,
         * including files under 12 bytes, goes to the XML parser.
         */
        val points = if (bytes.size >= 12 && String(bytes, 8, 4, Charsets.US_ASCII) == ".FIT") {
            fit(bytes) { sport = it }
        } else {
            xml(bytes) { sport = it }
        }.sortedBy { it.ts }
        /**
         * Fewer than two timed points give no span, so the import fails. The points are sorted by
         * ts, so the first and last bound the workout.
         */
        if (points.size < 2) return ImportSummary.failure("Activity file", "No timed track points found")
        val start = points.first().ts; val end = points.last().ts
        val hrs = points.mapNotNull { it.hr }
        /**
         * FIT and TCX distances are cumulative, so the largest value is the total. For example,
         * points at 0, 1200 and 2400 m give 2400.
         */
        var dist = points.mapNotNull { it.distM }.maxOrNull()
        val route = points.filter { it.lat != null && it.lon != null }.map { RouteMath.LatLng(it.lat!!, it.lon!!) }
        /**
         * With no distance field at all, the route's leg lengths are summed instead. Fewer than
         * two positioned points leave the distance null.
         */
        if (dist == null && route.size >= 2) {
            dist = route.zipWithNext { a, b -> meters(a, b) }.sum()
        }
        /**
         * The average heart rate is truncated, so samples of 140 and 145 bpm average 142.5 and
         * store 142.
         */
        repo.dao.upsertWorkouts(listOf(
            WorkoutRow(
                SOURCE, start, end, sport, SOURCE, durationS = (end - start).toDouble(),
                avgHr = if (hrs.isEmpty()) null else hrs.average().toInt(), maxHr = hrs.maxOrNull(),
                distanceM = dist, routePolyline = if (route.size >= 2) RouteMath.encode(route) else null,
            ),
        ))
        /**
         * Each point with a heart rate becomes a sample at its second, under the same source id as
         * the workout.
         */
        val samples = points.filter { it.hr != null }.map { HrSample(SOURCE, it.ts, it.hr!!) }
        repo.dao.insertHr(samples)
        /**
         * The count is the one workout plus each heart-rate sample stored.
         */
        return ImportSummary("Activity file", 1 + samples.size, "Imported a $sport workout with ${points.size} points")
    }

    /**
     * Haversine distance on a sphere of radius 6,371,000 m. A step of 0.001 degree in latitude
     * gives about 111 m.
     */
    private fun meters(a: RouteMath.LatLng, b: RouteMath.LatLng): Double {
        val r = 6_371_000.0
        val dLat = Math.toRadians(b.lat - a.lat); val dLon = Math.toRadians(b.lng - a.lng)
        val h = Math.sin(dLat / 2).let { it * it } +
            Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLon / 2).let { it * it }
        return 2 * r * Math.asin(Math.sqrt(h))
    }

    /** GPX trkpt / TCX Trackpoint elements. */
    private fun xml(bytes: ByteArray, onSport: (String) -> Unit): List<Point> {
        val p = Xml.newPullParser()
        p.setInput(SanitizingInputStream(bytes.inputStream()), "UTF-8")
        val out = ArrayList<Point>()
        var ts: Long? = null; var lat: Double? = null; var lon: Double? = null; var hr: Int? = null; var dist: Double? = null
        var inPoint = false
        val path = ArrayList<String>()
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            // Namespace prefixes are stripped, so gpxtpx:hr and hr match alike.
            val name = p.name?.substringAfter(':')
            when (p.eventType) {
                XmlPullParser.START_TAG -> {
                    // path is the stack of open element names. TEXT events read its innermost name
                    // and check ancestors such as HeartRateBpm or trk.
                    path += name!!
                    when (name) {
                        "trkpt", "Trackpoint" -> {
                            // Per-point values are reset so a point never inherits a time, heart
                            // rate or distance from the one before. GPX puts lat and lon on the
                            // element itself, while TCX leaves them null until LatitudeDegrees and
                            // LongitudeDegrees arrive.
                            inPoint = true; ts = null; hr = null; dist = null
                            lat = p.getAttributeValue(null, "lat")?.toDoubleOrNull()
                            lon = p.getAttributeValue(null, "lon")?.toDoubleOrNull()
                        }
                        "Activity" -> p.getAttributeValue(null, "Sport")?.let { onSport(it.lowercase()) }
                    }
                }
                XmlPullParser.TEXT -> {
                    val text = p.text.trim()
                    val tag = path.lastOrNull()
                    if (text.isEmpty()) continue
                    // Outside a point, only a type element inside a GPX track sets the sport. All
                    // other text there is skipped.
                    if (!inPoint) { if (tag == "type" && "trk" in path) onSport(text.lowercase()); continue }
                    // A time must parse as an ISO offset date-time, or the import throws. In TCX,
                    // a Value counts as heart rate only inside HeartRateBpm.
                    when (tag) {
                        "time", "Time" -> ts = OffsetDateTime.parse(text).toEpochSecond()
                        "hr" -> hr = text.toIntOrNull()
                        "Value" -> if ("HeartRateBpm" in path) hr = text.toIntOrNull()
                        "LatitudeDegrees" -> lat = text.toDoubleOrNull()
                        "LongitudeDegrees" -> lon = text.toDoubleOrNull()
                        "DistanceMeters" -> dist = text.toDoubleOrNull()
                    }
                }
                XmlPullParser.END_TAG -> {
                    path.removeAt(path.size - 1)
                    if (name == "trkpt" || name == "Trackpoint") {
                        inPoint = false
                        // A point is kept only if it had a time; untimed points are dropped.
                        ts?.let { out += Point(it, lat, lon, hr, dist) }
                    }
                }
            }
        }
        return out
    }

    /** FIT record messages (timestamp, position, heart rate, distance) and the session's sport. */
    private fun fit(b: ByteArray, onSport: (String) -> Unit): List<Point> {
        class Def(val global: Int, val little: Boolean, val fields: List<IntArray>, val devBytes: Int)
        val defs = HashMap<Int, Def>()
        val out = ArrayList<Point>()
        // The first byte is the header length, and bytes 4 to 7 hold the record data length in
        // little-endian order. So dataEnd stops before any trailing bytes after the records and is
        // capped at the file size.
        val headerSize = b[0].toInt() and 0xFF
        val dataEnd = minOf(b.size, headerSize + readInt(b, 4, 4, true).toInt())
        var i = headerSize
        var lastTs = 0L
        fun u(at: Int, size: Int, little: Boolean) = readInt(b, at, size, little)
        while (i < dataEnd) {
            // A header with bit 0x80 set uses compressed timestamps, which are rejected with an
            // exception.
            val h = b[i].toInt() and 0xFF; i++
            if (h and 0x80 != 0) error("Compressed FIT timestamps are not supported")
            // The low four bits pick one of 16 local slots, which later data messages name.
            val local = h and 0x0F
            // Bit 0x40 marks a definition message. It holds a reserved byte, an architecture byte
            // where 0 means little-endian, a two-byte global number and a field count. Then come
            // three bytes per field, of which only the number and size are kept.
            if (h and 0x40 != 0) {
                val little = b[i + 1].toInt() == 0
                val global = u(i + 2, 2, little).toInt()
                val n = b[i + 4].toInt() and 0xFF
                i += 5
                val fields = (0 until n).map { k -> intArrayOf(b[i + 3 * k].toInt() and 0xFF, b[i + 3 * k + 1].toInt() and 0xFF) }
                i += 3 * n
                var dev = 0
                // Bit 0x20 adds developer fields. Only their total size is kept, so data messages
                // can skip past them.
                if (h and 0x20 != 0) {
                    val dn = b[i].toInt() and 0xFF; i++
                    dev = (0 until dn).sumOf { k -> b[i + 3 * k + 1].toInt() and 0xFF }; i += 3 * dn
                }
                // A new definition replaces the old one in the same local slot.
                defs[local] = Def(global, little, fields, dev)
            } else {
                // A data message whose slot has no definition yet throws.
                val d = defs[local] ?: error("FIT data before its definition")
                val values = HashMap<Int, Long>()
                for ((num, size) in d.fields) {
                    // Only fields of 1, 2 or 4 bytes are decoded. Other sizes are stepped over
                    // without a value.
                    if (size in listOf(1, 2, 4)) values[num] = u(i, size, d.little)
                    i += size
                }
                i += d.devBytes
                // Global 20 is the FIT record message and 18 the session message. Any other
                // message is read past and ignored.
                when (d.global) {
                    20 -> {
                        // A record without its own timestamp reuses the last one seen, which is 0
                        // before any.
                        val ts = values[253]?.let { it + FIT_EPOCH } ?: lastTs
                        lastTs = ts
                        // Converts FIT semicircles to degrees: 2^31 semicircles are 180 degrees,
                        // so 2^30 gives 90.
                        val semi = 180.0 / 2147483648.0
                        // toInt reinterprets the unsigned 32 bits as signed, so southern latitudes
                        // and western longitudes come out negative. The 0x7FFFFFFF value is
                        // treated as no position.
                        val lat = values[0]?.takeIf { it != 0x7FFFFFFFL }?.let { it.toInt() * semi }
                        val lon = values[1]?.takeIf { it != 0x7FFFFFFFL }?.let { it.toInt() * semi }
                        val hr = values[3]?.takeIf { it != 0xFFL }?.toInt()
                        // Distance is in centimetres, so 123456 gives 1234.56 m.
                        val dist = values[5]?.takeIf { it != 0xFFFFFFFFL }?.let { it / 100.0 }
                        out += Point(ts, lat, lon, hr, dist)
                    }
                    // The session's sport value indexes FIT_SPORTS. An index past its end gives
                    // other.
                    18 -> values[5]?.let { onSport(FIT_SPORTS.getOrElse(it.toInt()) { "other" }) }
                }
            }
        }
        return out
    }

    private val FIT_SPORTS = listOf("generic", "running", "cycling", "transition", "fitness_equipment", "swimming",
        "basketball", "soccer", "tennis", "american_football", "training", "walking", "cross_country_skiing",
        "alpine_skiing", "snowboarding", "rowing", "mountaineering", "hiking")

    /**
     * Reads size bytes starting at at as an unsigned number. With little set, bytes 01 02 give
     * 0x0201 = 513; otherwise they give 0x0102 = 258.
     */
    private fun readInt(b: ByteArray, at: Int, size: Int, little: Boolean): Long {
        var v = 0L
        for (k in 0 until size) {
            val byte = b[at + if (little) size - 1 - k else k].toLong() and 0xFF
            v = (v shl 8) or byte
        }
        return v
    }
}
