package com.ixledor.ui

import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Paints the baseline rule in its default color.
 */
object LineChartBaseline : ((DrawScope) -> Unit) {
    override fun invoke(scope: DrawScope) {
        // Stateless singleton: nothing here varies between charts or frames.
        scope.drawBaseline()
    }
}
