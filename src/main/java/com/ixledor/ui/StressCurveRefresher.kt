/*
 * Keeps today's stress curve and activity-masked hour count in Compose state, recomputed from the
 * repository, active strap and personal stress baseline. The loop ends only when the calling
 * coroutine is cancelled.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ixledor.widget.StressPoint
import com.ixledor.widget.StressWidgetProducer
import kotlinx.coroutines.delay

/** Reloads today's stress curve every 15 minutes for as long as the caller stays active. */
internal suspend fun refreshStressCurve(
    viewModel: AppViewModel,
    context: Context,
    stressCurve: MutableState<List<StressPoint>>,
    stressActivityMaskedHours: MutableState<Int>,
) {
    while (true) {
        val curve = StressWidgetProducer.todayCurve(
            viewModel.repo,
            viewModel.activeStrapId,
            NoopPrefs.stressPersonalBaseline(context),
        )
        // A null curve leaves the previous values in place rather than clearing them.
        if (curve != null) {
            stressCurve.value = curve.points
            stressActivityMaskedHours.value = curve.activityMaskedHours
        }
        delay(15 * 60 * 1000L)
    }
}
