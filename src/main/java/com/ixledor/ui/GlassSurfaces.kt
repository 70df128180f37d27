package com.ixledor.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.time.LocalTime

/** Icons that several screens share. */
object AppIcons {
    val manualLog: ImageVector get() = Icons.Filled.EditNote
}

/** How far a pressed tile or row shrinks. */
private const val PRESSED_SCALE = 0.97f

@Composable
private fun pressScale(pressed: Boolean): Float {
    val reduceMotion = rememberReduceMotion()
    val scale by animateFloatAsState(
        targetValue = if (pressed) PRESSED_SCALE else 1f,
        animationSpec = tween(durationMillis = if (reduceMotion) 0 else 120),
        label = "pressScale",
    )
    return scale
}

/**
 * Shrinks the element a little while [source] reports a press; pass the same source to its
 * clickable (with no indication) so this is the press feedback.
 */
fun Modifier.liquidPress(source: MutableInteractionSource): Modifier = composed {
    val pressed by source.collectIsPressedAsState()
    val scale = pressScale(pressed)
    graphicsLayer { scaleX = scale; scaleY = scale }
}

/** Shrinks [content] a little while a finger is down on it, leaving the touch to [content]'s own handlers. */
@Composable
fun TilePressScale(content: @Composable () -> Unit) {
    val pressed = remember { mutableStateOf(false) }
    val scale = pressScale(pressed.value)
    Box(
        Modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .pointerInput(Unit) {
                awaitEachGesture {
                    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                    pressed.value = true
                    waitForUpOrCancellation(PointerEventPass.Initial)
                    pressed.value = false
                }
            },
    ) { content() }
}

/** The translucent raised fill and hairline rim of a glass card with corner [radius]. */
fun Modifier.frostedCardSurface(radius: Dp): Modifier = composed {
    val shape = RoundedCornerShape(radius)
    background(Palette.surfaceRaised.copy(alpha = 0.86f), shape).border(1.dp, Palette.hairline, shape)
}

/** A soft drop shadow under a card with corner [radius]. */
fun Modifier.surfaceShadow(radius: Dp): Modifier =
    shadow(8.dp, RoundedCornerShape(radius), clip = false, ambientColor = Color.Black.copy(alpha = 0.2f), spotColor = Color.Black.copy(alpha = 0.2f))

/** A glass card with corner radius [radiusDp] holding [content]. */
@Composable
fun DeferredGlassSurface(radiusDp: Dp, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Box(modifier.clip(RoundedCornerShape(radiusDp)).frostedCardSurface(radiusDp)) { content() }
}

/** The sky colour of the hour: night, dawn, day or dusk. */
private fun skyColor(hour: Int): Color = when (hour) {
    in 5..7 -> Color(0xFFE8955A)
    in 8..16 -> Color(0xFF4F8FD6)
    in 17..20 -> Color(0xFF7A5AA8)
    else -> Color(0xFF1B2A4A)
}

/**
 * The day-cycle backdrop that a screen scaffold draws behind its content, or null when [dayCycle]
 * is off. With [behindCards] it spans the whole screen (see [screenBackdropFullBleed]), else the top.
 */
fun screenBackdropSlot(dayCycle: Boolean, behindCards: Boolean): (@Composable () -> Unit)? {
    if (!dayCycle) return null
    return {
        val sky = skyColor(LocalTime.now().hour)
        Box(
            Modifier
                .fillMaxWidth()
                .then(if (behindCards) Modifier.fillMaxSize() else Modifier.height(280.dp))
                .background(Brush.verticalGradient(listOf(sky.copy(alpha = 0.55f), Color.Transparent))),
        )
    }
}

/** Whether the day-cycle backdrop spans the whole screen: on, and set to show behind the cards. */
fun screenBackdropFullBleed(dayCycle: Boolean, behindCards: Boolean): Boolean = dayCycle && behindCards
