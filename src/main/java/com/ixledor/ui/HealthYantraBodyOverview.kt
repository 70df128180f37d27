/*
 * Draws a fixed-height body overview with four elements: an oval orbit with three travelling dots,
 * a body artwork chosen by sex, four tappable readings and a tappable heart image. One remembered
 * `phase` from 0 to 1 is the fraction of a lap completed, and all three dots read it. A
 * LaunchedEffect keyed on `still` and the lifecycle drives `phase` only while the screen is
 * resumed. Each reading shows "—" when its source value is null.
 */
package com.ixledor.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.ixledor.R
import com.ixledor.data.DailyMetric

@Composable internal fun HealthYantraBodyOverview(day: DailyMetric?, heartRate: Int?, onSleep: () -> Unit, onDetails: () -> Unit, onHeartRate: () -> Unit) {
    val context = LocalContext.current
    val avatarSex = HealthYantraWellness.get(context, "avatar")
    // An explicit avatar choice of "Female" or "Male" wins. Any other stored value falls back to
    // whether the profile sex equals "female".
    val female = when (avatarSex) { "Female"->true; "Male"->false; else->ProfileStore.from(context).sex == "female" }
    val still = rememberPoseStill()
    val owner = androidx.lifecycle.compose.LocalLifecycleOwner.current.lifecycle
    // Remembering the Animatable keeps the partial lap across recompositions and pauses, which the
    // resume logic below depends on.
    val phase = remember { androidx.compose.animation.core.Animatable(0f) }
    androidx.compose.runtime.LaunchedEffect(still, owner) {
        // Restarting the effect puts the dots back at the start of a lap. When `still` is true
        // nothing animates, so the dots stay at phase 0.
        phase.snapTo(0f)
        // repeatOnLifecycle cancels the block when the screen leaves RESUMED and reruns it on
        // return. If the screen paused at phase 0.25, it first finishes the lap in (1 − 0.25) ×
        // 5400 = 4050 ms.
        if (!still) owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // One full lap takes 5400 ms at constant speed. A lap left part-way by a pause is
            // finished first, so the laps after it start from 0.
            if (phase.value > 0f) phase.animateTo(1f, androidx.compose.animation.core.tween(((1f - phase.value) * 5400).toInt(), easing=androidx.compose.animation.core.LinearEasing))
            // After the finishing run, phase sits at 1. Snapping it to 0 makes every repeated lap
            // run from 0 to 1.
            phase.snapTo(0f)
            phase.animateTo(1f, androidx.compose.animation.core.infiniteRepeatable(androidx.compose.animation.core.tween(5400, easing=androidx.compose.animation.core.LinearEasing)))
        }
    }
    Box(modifier = Modifier.fillMaxWidth().height(370.dp), contentAlignment = Alignment.TopStart) {
        // Orbit ring with three dots travelling around it as the phase advances.
        Canvas(Modifier.fillMaxSize().padding(vertical = 42.dp)) {
            // The ring fills the padded canvas, so it matches the ellipse the dots trace.
            drawOval(color = Palette.accent.copy(alpha=0.30f), topLeft = Offset.Zero, size = Size(size.width, size.height), style = Stroke(width = 1.dp.toPx()))
            repeat(3) { index ->
                val t = (phase.value + index / 3f) * 2f * Math.PI
                // The dot path is an ellipse with semi-axes of half the width and half the height.
                val x = size.width / 2f + kotlin.math.cos(t).toFloat() * size.width / 2f
                val y = size.height / 2f + kotlin.math.sin(t).toFloat() * size.height / 2f
                // A wide faint halo, a mid ring and a solid core share one centre.
                drawCircle(color = Palette.accent.copy(alpha=0.10f), radius = 11.dp.toPx(), center = Offset(x, y))
                drawCircle(color = Palette.accent.copy(alpha=0.25f), radius = 6.dp.toPx(), center = Offset(x, y))
                drawCircle(color = Palette.accent, radius = 2.5f.dp.toPx(), center = Offset(x, y))
            }
        }
        // The artwork and its description both follow `female`, so they always agree.
        val assetRes = if (female) R.drawable.hy_body_female else R.drawable.hy_body_male
        val assetDesc = if (female) "Female 3D body overview" else "Male 3D body overview"
        HealthYantraArtwork(assetRes, assetDesc,
            Modifier.align(Alignment.Center).width(200.dp).height(330.dp), glow=true)
        // Readings placed around the body; each opens its details on tap.
        BodyReading(label="SLEEP", value=day?.totalSleepMin?.let { "${(it/60).toInt()}h ${(it%60).toInt()}m" }?:"—", icon=R.drawable.fa_moon, modifier=Modifier.align(Alignment.TopStart).padding(top=55.dp), onClick=onSleep)
        // toInt truncates, so a recovery of 87.9 shows as "87%".
        BodyReading(label="RECOVERY", value=day?.recovery?.let { "${it.toInt()}%" }?:"—", icon=R.drawable.fa_leaf, modifier=Modifier.align(Alignment.TopEnd).padding(top=70.dp), onClick=onDetails)
        // Heart rate comes from its own parameter, so it can show even when `day` is null.
        BodyReading(label="HEART RATE", value=heartRate?.let { "$it bpm" }?:"—", icon=R.drawable.fa_heart_pulse, modifier=Modifier.align(Alignment.CenterEnd), onClick=onHeartRate)
        // Strain keeps one decimal, so 12.34 shows as "12.3".
        BodyReading(label="STRAIN", value=day?.strain?.let { "%.1f".format(it) }?:"—", icon=R.drawable.fa_bolt, modifier=Modifier.align(Alignment.BottomStart).padding(bottom=32.dp), onClick=onDetails)
        // Heart art near the top of the body; tapping it opens heart details.
        Image(painter = painterResource(R.drawable.hy_heart), contentDescription="Open heart details",
            modifier = Modifier.align(Alignment.TopCenter).padding(start = 20.dp, top = 85.dp).size(44.dp).clickable(onClick = onHeartRate))
    }
}
