package com.ixledor.analytics

import kotlin.math.roundToLong

/** GPS route points and their compact encoding (the encoded-polyline format, 1e-5 degrees). */
object RouteMath {

    data class LatLng(val lat: Double, val lng: Double)

    /** Encodes [points] as an encoded polyline: deltas at 1e-5 degrees, zig-zag, 5-bit chunks. */
    fun encode(points: List<LatLng>): String {
        val out = StringBuilder()
        var lastLat = 0L
        var lastLng = 0L
        for (p in points) {
            val lat = (p.lat * 1e5).roundToLong()
            val lng = (p.lng * 1e5).roundToLong()
            out.appendValue(lat - lastLat)
            out.appendValue(lng - lastLng)
            lastLat = lat
            lastLng = lng
        }
        return out.toString()
    }

    private fun StringBuilder.appendValue(delta: Long) {
        var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
        while (v >= 0x20) {
            append(((0x20 or (v and 0x1f).toInt()) + 63).toChar())
            v = v shr 5
        }
        append((v + 63).toInt().toChar())
    }
}
