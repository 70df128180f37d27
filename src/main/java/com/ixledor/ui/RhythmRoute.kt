/*
 * Builds the Rhythm screen from the view model's newest screened night, with an on/off toggle, a
 * summary card and a CSV export of the night's windows. RhythmNight works out its summary once
 * from the windows, and its empty state marks a night where no window could be read. The screen
 * reloads the night whenever the toggle value changes and holds none while screening is off. The
 * illness watch card and the disclaimer show either way.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.ixledor.analytics.RhythmEmptyState
import com.ixledor.analytics.RhythmExport
import com.ixledor.analytics.RhythmScreener
import com.ixledor.ingest.shareFile
import java.io.File

/** A screened night: its day, windows and summary. */
class RhythmNight(val day: String, val windows: List<RhythmScreener.WindowResult>) {
    /**
     * Worked out once when the night is built; the screen and the export both read this same
     * summary.
     */
    val summary = RhythmScreener.summarize(windows)
    val emptyState = if (summary.readableWindows == 0) RhythmEmptyState.GATHERING_DATA else RhythmEmptyState.NONE
}

/** Writes the night's rhythm CSV under the cache and opens the share sheet for it. */
fun exportRhythmCsv(context: Context, night: RhythmNight): File {
    // One file per day, so exporting the same night again overwrites its earlier CSV.
    val file = File(File(context.cacheDir, "rhythm").apply { mkdirs() }, "rhythm-${night.day}.csv")
    file.writeText(RhythmExport.csv(night.summary, night.windows))
    shareFile(context, file, "text/csv")
    return file
}

private fun label(r: com.ixledor.analytics.RhythmRegularity) = when (r) {
    com.ixledor.analytics.RhythmRegularity.STEADY -> "Steady"
    com.ixledor.analytics.RhythmRegularity.OCCASIONAL_ECTOPY -> "Occasional extra or skipped beats"
    com.ixledor.analytics.RhythmRegularity.VARIED -> "Varied"
    com.ixledor.analytics.RhythmRegularity.UNREADABLE -> "Not readable"
}

/** Rhythm: the opt-in nightly regularity read of the newest sleep, its CSV export, and the illness watch. */
@Composable
fun RhythmRoute(viewModel: AppViewModel) {
    val context = LocalContext.current
    // Read from preferences only on first composition; after that the screen follows this
    // MutableState, which is handed to the toggle row.
    val enabled = remember { mutableStateOf(NoopPrefs.of(context).getBoolean("noop.rhythmScreening", false)) }
    val illnessWatch = viewModel.illnessWatchEnabled.collectAsState()
    // Keyed on the toggle value: turning it on reruns the load in produceState's coroutine, and
    // turning it off sets null.
    val night by produceState<RhythmNight?>(null, viewModel, enabled.value) { value = if (enabled.value) viewModel.lastNightRhythm() else null }
    LazyScreenScaffold(title = "Rhythm", subtitle = "How regular your heartbeat was overnight") {
        item { ToggleRow("Rhythm screening", "Reads each night's beat-to-beat intervals.", enabled.value, RhythmScreeningToggle(context, enabled)) }
        // Copied into a local so the null checks below can smart-cast; a delegated property can't
        // be smart-cast.
        val n = night
        if (enabled.value) item {
            NoopCard {
                when {
                    n == null -> Text("No night with beat-to-beat data yet.", style = NoopType.body, color = Palette.textSecondary)
                    n.emptyState == RhythmEmptyState.GATHERING_DATA -> Text("Gathering data: no window of ${n.day} could be read yet.", style = NoopType.body, color = Palette.textSecondary)
                    else -> {
                        Text("${n.day}: ${label(n.summary.overall)}", style = NoopType.headline, color = Palette.textPrimary)
                        Text(
                            "${n.summary.readableWindows} readable windows: ${n.summary.steadyWindows} steady, " +
                                "${n.summary.occasionalWindows} occasional, ${n.summary.variedWindows} varied",
                            style = NoopType.footnote, color = Palette.textTertiary,
                        )
                        if (n.summary.variationRecurred) Text("Variation came back more than once this night.", style = NoopType.footnote, color = Palette.statusWarning)
                    }
                }
                // The export button shows for any loaded night, including one still gathering
                // data.
                if (n != null) NoopButton(title = "Export CSV", onClick = { exportRhythmCsv(context, n) })
            }
        }
        item { NoopCard { IllnessWatchDetail(illnessWatch, viewModel) } }
        item { Text(RhythmExport.disclaimer, style = NoopType.footnote, color = Palette.textTertiary) }
    }
}
