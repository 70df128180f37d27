/*
 * Drives an Animatable through an endless phase cycle; loop() never returns normally, so it must
 * run in its own coroutine, and cancelling that coroutine is what ends it.
 */
package com.ixledor.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/** 14s linear loop of the phase from 0 to 1, restarting at 0. */
private class HealthYantraPhaseLoop(private val phase: Animatable<Float, AnimationVector1D>) {
    suspend fun loop() {
        phase.snapTo(0f)
        while (true) {
            phase.animateTo(
                1f,
                tween(14000, easing = LinearEasing)
            )
            // Jumping back instead of animating makes the phase wrap at once, with no reverse
            // sweep.
            phase.snapTo(0f)
        }
    }
}
