package com.ixledor.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.ranges.IntRange

/**
 * Paints the line chart's reference rule, area fills, stroke, and data
 * points. With per-point colors the stroke is drawn line by line within
 * each segment.
 */
class LineChartDrawer(
    private val baselineY: Float?,
    private val fillBrush: Brush?,
    private val fillPaths: List<Path>,
    private val zoneFillPaths: List<Pair<Path, Brush>>,
    private val cleanPointColors: List<Color>?,
    private val linePaths: List<Path>,
    private val color: Color,
    private val lineStroke: Stroke,
    private val segments: List<IntRange>,
    private val pts: List<Offset>,
    private val strokePx: Float,
    private val showsPoints: Boolean,
    private val cleanSegmentIds: List<String>?,
) : ((DrawScope) -> Unit) {
    override fun invoke(scope: DrawScope) {
        // The reference rule is painted first so fills and the stroke cover it.
        if (baselineY != null) {
            scope.drawReferenceRule(baselineY, Palette.hairlineStrong)
        }
        if (fillBrush != null) {
            // With no fill brush, the fill paths are skipped entirely.
            for (path in fillPaths) scope.drawPath(path, brush = fillBrush)
        }
        // Zone fills come after the general fill, so they sit on top of it.
        for ((path, brush) in zoneFillPaths) scope.drawPath(path, brush = brush)
        // Stroke, value-contiguous sub-paths; gap runs leave true breaks.
        if (cleanPointColors == null) {
            for (path in linePaths) scope.drawPath(path, color = color, style = lineStroke)
        } else {
            // Each line from point i-1 to i takes the color of its starting point. A one-point
            // segment has an empty range and draws no line.
            for (seg in segments) {
                for (i in (seg.first + 1)..seg.last) {
                    scope.drawLine(
                        cleanPointColors[i - 1],
                        pts[i - 1],
                        pts[i],
                        strokeWidth = strokePx,
                        cap = StrokeCap.Round,
                    )
                }
            }
        }
        // Data points only when enabled and spaced at least three radii apart.
        val pointR = strokePx * 1.2f
        // Example: width 300 and 4 points give a pitch of 100. With strokePx 2, pointR is 2.4 and
        // needs a pitch of at least 7.2. A single point uses the full width as its pitch.
        val pitchPx = if (pts.size > 1) scope.size.width / (pts.size - 1) else scope.size.width
        if (showsPoints && pitchPx >= pointR * 3f) {
            for (p in pts) scope.drawCircle(color, radius = pointR, center = p)
        }
        // Small dots at every point when segment ids are present.
        if (cleanSegmentIds != null) {
            // These fixed 2.5 px dots are drawn in addition to the larger points, not instead of
            // them.
            for (p in pts) scope.drawCircle(color, radius = 2.5f, center = p)
        }
    }
}
