/*
 * Draws a circular profile avatar that shows a stored photo cropped to the circle, or falls back
 * to a smaller brand mark when no photo exists. It also draws a canvas loop mark: an open arc
 * starting at the top, with a center dot. Both parts size their drawing from the space they are
 * given.
 */
package com.ixledor.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The avatar circle: the user's chosen photo when one has been set, otherwise
 * the brand mark. 1.dp hairline ring.
 */
@Composable
fun ProfileAvatar(
    size: Dp,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    // Read once so the null check and the Image draw from the same value.
    val photo = ProfileAvatarStore.bitmap
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .border(1.dp, Palette.hairline, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        if (photo != null) {
            Image(
                bitmap = photo,
                contentDescription = contentDescription,
                modifier = Modifier.size(size).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The mark is 68% of the avatar, so a 40.dp avatar gets a 27.2.dp mark with a margin
            // inside the ring.
            BrandMark(size * 0.68f)
        }
    }
}

/** The loop mark: an open ring arc around a small core dot. */
@Composable
internal fun LoopMark(modifier: Modifier = Modifier) {
    val lime = Palette.statusPositive
    val core = if (Palette.isLight()) Palette.textPrimary else Color.White
    Canvas(modifier) {
        // Subtracting the stroke keeps its outer edge inside the canvas: on 100px, stroke is 13
        // and r is 43.5, so the edge reaches 50.
        val stroke = size.minDimension * 0.13f
        val r = (size.minDimension - stroke) / 2f
        val topLeft = Offset(center.x - r, center.y - r)
        val arcSize = Size(r * 2f, r * 2f)
        // The arc starts at 12 o'clock and sweeps clockwise 288°, four fifths of the circle,
        // leaving a 72° gap that the round caps narrow slightly.
        drawArc(
            color = lime,
            startAngle = -90f,
            sweepAngle = 288f,
            useCenter = false,
            topLeft = topLeft,
            size = arcSize,
            style = Stroke(width = stroke, cap = StrokeCap.Round),
        )
        // The dot's radius is 0.7 of the stroke, which is 9.1px on a 100px canvas.
        drawCircle(core, radius = stroke * 0.7f, center = center)
    }
}
