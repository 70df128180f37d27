package com.ixledor.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import com.ixledor.analytics.BreathCue
import com.ixledor.analytics.BreathPhase
import kotlinx.coroutines.delay

/** A paced breathing pattern: seconds in, held and out, repeated. */
object BreathPattern {
    const val INHALE_MS = 4_000
    const val HOLD_MS = 4_000
    const val EXHALE_MS = 6_000
    const val LOOP_MS = INHALE_MS + HOLD_MS + EXHALE_MS

    /** The cues of [loops] breaths, then a closing text cue when the session is over. */
    fun schedule(loops: Int): List<BreathCue> = (0 until loops).flatMap { i ->
        val at = i * LOOP_MS
        listOf(
            BreathCue(at, BreathPhase.INHALE, i, "Breathe in"),
            BreathCue(at + INHALE_MS, BreathPhase.HOLD, i, "Hold"),
            BreathCue(at + INHALE_MS + HOLD_MS, BreathPhase.EXHALE, i, "Breathe out"),
        )
    } + BreathCue(loops * LOOP_MS, BreathPhase.TEXT_ONLY, loops, "Session complete")
}

/** Guided breathing: pick a length, then follow the circle as it grows, holds and shrinks. */
@Composable
fun BreatheScreen(viewModel: AppViewModel) {
    var loops by remember { mutableIntStateOf(4) }
    var running by remember { mutableStateOf(false) }
    var cue by remember { mutableStateOf<BreathCue?>(null) }
    LaunchedEffect(running) {
        if (!running) return@LaunchedEffect
        var clock = 0
        for (c in BreathPattern.schedule(loops)) {
            delay((c.offsetMs - clock).toLong())
            clock = c.offsetMs
            cue = c
            // Each inhale and exhale buzzes the strap, with the breathing cue on.
            if ((c.phase == BreathPhase.INHALE || c.phase == BreathPhase.EXHALE) && HapticPrefs.isEnabled(viewModel.appContext, "haptics.breathing")) viewModel.buzz(1)
        }
        running = false
    }
    val phase = cue?.phase
    val target = when (phase) {
        BreathPhase.INHALE, BreathPhase.HOLD -> 1f
        else -> 0.55f
    }
    val duration = when (phase) {
        BreathPhase.INHALE -> BreathPattern.INHALE_MS
        BreathPhase.EXHALE -> BreathPattern.EXHALE_MS
        else -> 300
    }
    val scale by animateFloatAsState(target, tween(duration), label = "breath")
    ScreenScaffold(title = "Breathe", subtitle = "Slow breaths: 4 s in, 4 s hold, 6 s out.") {
        NoopCard(padding = 24.dp, tone = Palette.restColor) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(18.dp)) {
                Box(Modifier.size(220.dp), contentAlignment = Alignment.Center) {
                    Box(Modifier.size(220.dp).scale(scale).clip(CircleShape).background(Palette.restColor.copy(alpha = 0.35f)))
                    Text(cue?.label ?: "Ready", style = NoopType.title2, color = Palette.textPrimary)
                }
                Text(
                    if (running) "Breath ${(cue?.loops ?: 0) + 1} of $loops" else "$loops breaths · ${loops * BreathPattern.LOOP_MS / 1000} s",
                    style = NoopType.footnote, color = Palette.textSecondary,
                )
            }
        }
        if (!running) {
            SegmentedPillControl(options = listOf(4, 8, 12), selected = loops, label = { "$it breaths" }, onSelect = { loops = it })
        }
        NoopButton(if (running) "Stop" else "Start", kind = NoopButtonKind.Primary, fullWidth = true) {
            if (running) cue = null
            running = !running
        }
        Box(Modifier.height(6.dp))
    }
}
