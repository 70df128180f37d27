package com.ixledor.ui

import android.app.DatePickerDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** The lab marker editor's "taken on" field. */
@Composable
internal fun DateTakenField(takenAtMillis: MutableState<Long>) = DateRowContent(takenAtMillis)()

/** A date (epoch [millis]) that opens a date picker; the picked day keeps the time of day. */
@Composable
internal fun DateRow(millis: Long, onChange: (Long) -> Unit) {
    val context = LocalContext.current
    val at = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())
    TextButton(onClick = {
        DatePickerDialog(context, { _, y, m, d ->
            onChange(at.withYear(y).withMonth(m + 1).withDayOfMonth(d).toInstant().toEpochMilli())
        }, at.year, at.monthValue - 1, at.dayOfMonth).show()
    }) { Text("Taken on ${at.format(DateTimeFormatter.ofPattern("d MMM yyyy"))}") }
}
