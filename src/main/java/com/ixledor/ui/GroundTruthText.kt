package com.ixledor.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import com.ixledor.testcentre.GroundTruthCollector
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The marker types the ground-truth editor offers. */
internal val groundTruthMarkerTypes = listOf("moment", "sleep", "wake", "walk", "run", "workout", "rest", "meal")

internal fun markerTypeLabel(type: String): String = type.ifBlank { "moment" }.replaceFirstChar { it.uppercase() }

/** Local date and time to the second, as diagnostic screens show it. */
internal fun diagnosticTime(ms: Long): String = SimpleDateFormat("MMM d HH:mm:ss", Locale.getDefault()).format(Date(ms))

/** How long ago [ms] was: seconds, minutes or hours. */
internal fun diagnosticAge(ms: Long): String {
    val s = ((System.currentTimeMillis() - ms) / 1000L).coerceAtLeast(0L)
    return when {
        s < 60 -> "$s s ago"
        s < 3600 -> "${s / 60} min ago"
        else -> "${s / 3600} h ${s % 3600 / 60} min ago"
    }
}

/** [ms] as m:ss, or h:mm:ss from an hour. */
internal fun formatDuration(ms: Long): String {
    val s = (ms / 1000L).coerceAtLeast(0L)
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s % 3600 / 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}

internal fun formatBytes(bytes: Long): String = when {
    bytes < 1024 -> "$bytes B"
    bytes < 1024 * 1024 -> "%.1f KB".format(bytes / 1024.0)
    else -> "%.1f MB".format(bytes / (1024.0 * 1024.0))
}

/** Seconds of the window that captured IMU covers. */
internal fun coverageText(stats: GroundTruthCollector.CaptureStats): String =
    "${stats.coveredSeconds} s of ${stats.windowSeconds} s covered"

/** Picks a date, then a time, starting at [initialMs]; the choice is held between [minMs] and [maxMs]. */
internal fun pickDateTime(context: Context, initialMs: Long, minMs: Long, maxMs: Long, onPicked: (Long) -> Unit) {
    val cal = Calendar.getInstance().apply { timeInMillis = initialMs }
    val dates = DatePickerDialog(context, { _, y, m, d ->
        cal.set(y, m, d)
        TimePickerDialog(context, { _, h, min ->
            cal.set(Calendar.HOUR_OF_DAY, h)
            cal.set(Calendar.MINUTE, min)
            onPicked(cal.timeInMillis.coerceIn(minMs, maxOf(minMs, maxMs)))
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show()
    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
    dates.datePicker.minDate = minMs
    dates.datePicker.maxDate = maxOf(minMs, maxMs)
    dates.show()
}
