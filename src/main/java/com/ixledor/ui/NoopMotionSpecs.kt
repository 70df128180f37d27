package com.ixledor.ui

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.ui.unit.dp

/** Motion tokens: the curves and distances the animated pieces in NoopMotion.kt share. */
object NoopMotion {
    private val standard = CubicBezierEasing(0.2f, 0f, 0f, 1f)

    /** A fill or bar easing out to its new value. */
    val easeOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)

    /** How far a card rises while it appears. */
    val riseOffset = 12.dp

    /** A value change, e.g. a count-up number. */
    fun <T> value(): AnimationSpec<T> = tween(durationMillis = 600, easing = standard)

    /** A card entering the screen. */
    fun <T> card(): AnimationSpec<T> = tween(durationMillis = 360, easing = standard)
}
