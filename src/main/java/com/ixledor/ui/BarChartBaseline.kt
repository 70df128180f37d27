package com.ixledor.ui

import androidx.compose.ui.graphics.drawscope.DrawScope

/** Draw-behind body that draws the bar chart baseline in its default colour. */
internal object BarChartBaseline : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Holds no state, so this one object serves every chart.
        scope.drawBaseline()
    }
}
