package com.ixledor.ui

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Whatshot
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.ixledor.R
import kotlin.math.roundToInt

/**
 * The three pillars the score read-outs group by. [labelRes] is the
 * section's label; [accent] the section's accent — one of
 * Charge / Effort / Rest from [Palette].
 */
enum class ScoreSection(
    @StringRes val labelRes: Int,
    val accent: Color,
    val icon: ImageVector,
    val sampleFraction: Double,
) {
    /**
     * sampleNumber turns each fraction into a whole percentage, for example 0.82 into "82" and
     * 0.64 into "64". Rounding rather than truncating absorbs floating-point error in the product.
     */
    CHARGE(R.string.today_metric_charge, Palette.chargeColor, Icons.Filled.Favorite, 0.82),
    EFFORT(R.string.today_metric_effort, Palette.effortColor, Icons.Filled.Whatshot, 0.64),
    REST(R.string.today_metric_rest, Palette.restColor, Icons.Filled.Bedtime, 0.88);

    /** The sample fraction as a whole-number percentage. */
    val sampleNumber: String
        get() = (sampleFraction * 100).roundToInt().toString()
}
