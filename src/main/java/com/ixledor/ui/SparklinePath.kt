package com.ixledor.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

/** Draws the metric path with the given color and stroke style. */
private class SparklinePath(
    private val path: Path,
    private val color: Color,
    private val stroke: Stroke,
) : ((DrawScope) -> Unit) {
    override fun invoke(scope: DrawScope) {
        // The stroke style alone sets the line width, caps and joins.
        scope.drawPath(path, color = color, style = stroke)
    }
}
