/*
 * Turns an encoded polyline string into latitude/longitude points and draws them as one path on a
 * fixed-height canvas. Both axes share one scale, so the route keeps its shape, and nothing is
 * drawn for fewer than two points.
 */
package com.ixledor.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.ixledor.analytics.RouteMath

/** The points of an encoded polyline (the format [RouteMath.encode] writes). */
internal fun decodeRoute(polyline: String): List<RouteMath.LatLng> {
    val out = mutableListOf<RouteMath.LatLng>()
    var i = 0
    var lat = 0L
    var lng = 0L
    fun next(): Long {
        var shift = 0
        var v = 0L
        while (i < polyline.length) {
            // Each character carries 5 bits after subtracting 63, and bit 0x20 means another chunk
            // follows. Example: "A" (65) gives b = 2, which ends the value at 2.
            val b = polyline[i++].code - 63
            v = v or ((b and 0x1f).toLong() shl shift)
            shift += 5
            if (b < 0x20) break
        }
        // The low bit is the sign: 2 decodes to 1, while "@" (b = 1) decodes to -1. Each value is
        // a delta in 1e-5 degrees added to the previous point.
        return if (v and 1L != 0L) (v shr 1).inv() else v shr 1
    }
    while (i < polyline.length) {
        lat += next()
        lng += next()
        out += RouteMath.LatLng(lat / 1e5, lng / 1e5)
    }
    return out
}

/** A workout's GPS route drawn as a line, north up, fitted to the box. */
@Composable
fun RouteCanvas(polyline: String, modifier: Modifier = Modifier) {
    val points = remember(polyline) { decodeRoute(polyline) }
    val color = Palette.accent
    Canvas(modifier.fillMaxWidth().height(140.dp)) {
        if (points.size < 2) return@Canvas
        val minLat = points.minOf { it.lat }; val maxLat = points.maxOf { it.lat }
        val minLng = points.minOf { it.lng }; val maxLng = points.maxOf { it.lng }
        // A route of one repeated point has zero span, so 1e-5 keeps the scale finite.
        val span = maxOf(maxLat - minLat, maxLng - minLng).takeIf { it > 0 } ?: 1e-5
        val scale = minOf(size.width, size.height) / span.toFloat()
        val path = Path()
        points.forEachIndexed { k, p ->
            val o = Offset(((p.lng - minLng) * scale).toFloat(), size.height - ((p.lat - minLat) * scale).toFloat())
            if (k == 0) path.moveTo(o.x, o.y) else path.lineTo(o.x, o.y)
        }
        drawPath(path, color, style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round))
    }
}
