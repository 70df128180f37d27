/*
 * Shows pose artwork with an optional looping pulse and halo, plus a splash screen drawn over app
 * content. HealthYantraArtwork drives one Animatable scale from a LaunchedEffect keyed on its
 * inputs. Changing the resource, sleep flag, animated flag, rememberPoseStill result or lifecycle
 * restarts the loop, which runs only while RESUMED. HealthYantraSplash fades a brand surface in
 * above content, then removes it after a delay or when Skip is tapped. When rememberPoseStill() is
 * true, the artwork loop does not run and the splash shows at once, for a shorter time.
 */
package com.ixledor.ui

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.ixledor.R
import kotlinx.coroutines.delay

@Composable
fun HealthYantraArtwork(
    @DrawableRes resource: Int,
    description: String,
    modifier: Modifier = Modifier,
    animated: Boolean = false,
    sleep: Boolean = false,
    glow: Boolean = false,
) {
    val reducedMotion = rememberPoseStill()
    val scale = remember { Animatable(1f) }
    // This is not an effect key, but it is derived only from animated and reducedMotion, which are
    // keys, so the effect always sees a current value.
    val runAnimation = animated && !reducedMotion
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    LaunchedEffect(animated, reducedMotion, sleep, resource, lifecycle) {
        // Resetting first means a restarted or disabled effect never leaves the art drawn at a
        // leftover pulse scale.
        scale.snapTo(1f)
        if (!runAnimation) return@LaunchedEffect
        // The block runs only while RESUMED. It is cancelled when the lifecycle drops below that,
        // and it starts again from the top on the next resume.
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // Each pass is one pulse followed by its pause, so the loop is effectively endless
            // until cancelled.
            repeat(Int.MAX_VALUE) {
                // Any resource not listed below just waits 60 s per pass, so its scale stays at 1.
                when (resource) {
                    R.drawable.pose_surya, R.drawable.hy_empty -> {
                        // Awake, one cycle takes 170 + 120 + 120 = 410 ms. Asleep, it takes 520 +
                        // 300 + 300 = 1120 ms.
                        delay(if (sleep) 520 else 170)
                        scale.animateTo(1.05f, tween(if (sleep) 300 else 120))
                        scale.animateTo(1f, tween(if (sleep) 300 else 120))
                    }
                    R.drawable.pose_vishuddha -> {
                        // One cycle takes 190 + 190 + 190 + 2400 = 2970 ms.
                        delay(190); scale.animateTo(1.018f, tween(190)); scale.animateTo(1f, tween(190))
                        delay(2400)
                    }
                    R.drawable.pose_chandra -> {
                        // The pause comes first, so one cycle takes 4200 + 900 + 900 = 6000 ms.
                        delay(4200); scale.animateTo(1.012f, tween(900)); scale.animateTo(1f, tween(900))
                    }
                    R.drawable.pose_ayushman -> {
                        // This is a double beat: a 1.2% pulse, then a 0.6% pulse. One cycle takes
                        // 120 + 150 + 150 + 90 + 120 + 120 + 3600 = 4350 ms.
                        delay(120); scale.animateTo(1.012f, tween(150)); scale.animateTo(1f, tween(150))
                        delay(90); scale.animateTo(1.006f, tween(120)); scale.animateTo(1f, tween(120))
                        delay(3600)
                    }
                    else -> delay(60_000)
                }
            }
        }
    }

    // The glow is a soft accent halo behind the art.
    val halo = if (glow) Modifier.drawBehind {
        // The radius is half the shorter side, so the halo is a circle centred in the column that
        // touches its nearer edges.
        drawCircle(Brush.radialGradient(listOf(Palette.accent.copy(alpha = 0.22f), Color.Transparent)), size.minDimension / 2f)
    } else Modifier
    Column(modifier = modifier.then(halo), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        // weight(1f, fill = false) lets the image shrink to the height available without
        // stretching to fill it. Scaling in graphicsLayer happens at draw time, so the pulse never
        // triggers a new layout.
        Image(
            painter = painterResource(resource),
            contentDescription = description,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, fill = false)
                .graphicsLayer { scaleX = scale.value; scaleY = scale.value },
            contentScale = ContentScale.Fit,
        )
    }
}

@Composable
fun HealthYantraSplash(content: @Composable () -> Unit) {
    val reduceMotion = rememberPoseStill()
    var visible by remember { mutableStateOf(true) }
    // Starting at 1 when rememberPoseStill() is true means no fade is ever visible.
    val alpha = remember { Animatable(if (reduceMotion) 1f else 0f) }
    LaunchedEffect(Unit) {
        // Without reduced motion, the splash stays 650 + 1550 = 2200 ms. With it, tween(0)
        // finishes at once and the splash stays 300 ms.
        alpha.animateTo(1f, tween(if (reduceMotion) 0 else 650))
        delay(if (reduceMotion) 300 else 1_550)
        visible = false
    }
    Box(Modifier.fillMaxSize()) {
        // Content is composed beneath the overlay, so it is already laid out while the splash
        // covers it.
        content()
        if (visible) Surface(Modifier.fillMaxSize(), color = Palette.surfaceBase) {
            Column(
                Modifier
                    .fillMaxSize()
                    .graphicsLayer { this.alpha = alpha.value },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Image(painterResource(R.drawable.hy_brand), "Dhanvantari beneath an atom", Modifier.size(240.dp))
                Text("AROGYANTRA", color = Palette.textPrimary, style = MaterialTheme.typography.headlineMedium)
                Text("by Example Studio", color = Palette.textSecondary, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.height(12.dp)); Text("Your health. Connected.", color = Palette.textSecondary, style = NoopType.subhead)
                Spacer(Modifier.height(24.dp))
                // Tapping removes the Surface right away. The effect keeps running and later sets
                // visible to false again, which changes nothing.
                TextButton(
                    onClick = { visible = false },
                    modifier = Modifier.heightIn(min = 48.dp),
                ) { Text("Skip intro") }
            }
        }
    }
}
