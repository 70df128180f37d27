package com.ixledor.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/** A value between a − and a + button, e.g. a body measurement; [muted] greys it out and disables both. */
@Composable
fun StepperField(
    display: String,
    talkback: String,
    unit: String?,
    color: Color,
    muted: Boolean,
    onDecrement: () -> Unit,
    onIncrement: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onDecrement, enabled = !muted) { Text("−") }
        Text(
            if (unit != null) "$display $unit" else display,
            modifier = Modifier.semantics { contentDescription = talkback },
            style = NoopType.captionNumber,
            color = if (muted) Palette.textTertiary else color,
        )
        TextButton(onClick = onIncrement, enabled = !muted) { Text("+") }
    }
}

/** [StepperField] that is greyed out while not [enabled]. */
@Composable
fun StepperField(value: String, contentDesc: String, unit: String? = null, enabled: Boolean = true, onDown: () -> Unit, onUp: () -> Unit) =
    StepperField(
        display = value, talkback = contentDesc, unit = unit, color = Palette.textPrimary, muted = !enabled,
        onDecrement = onDown, onIncrement = onUp,
    )

/** A labelled value; a tap opens the list of [options], and picking one reports its index. */
@Composable
fun WheelPickerField(value: String, title: String, options: List<String>, selected: Int, sheetTitle: String, onSelected: (Int) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().clickable { open = true }.padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, Modifier.weight(1f), style = NoopType.body, color = Palette.textPrimary)
        Text(value, style = NoopType.captionNumber, color = Palette.accent)
    }
    if (open) {
        AlertDialog(
            onDismissRequest = { open = false },
            title = { Text(sheetTitle) },
            text = {
                LazyColumn(Modifier.heightIn(max = 360.dp), rememberLazyListState(selected.coerceAtLeast(0))) {
                    itemsIndexed(options) { i, option ->
                        Text(
                            option,
                            Modifier.fillMaxWidth().clickable { open = false; onSelected(i) }.padding(vertical = 10.dp),
                            style = NoopType.body,
                            color = if (i == selected) Palette.accent else Palette.textPrimary,
                        )
                    }
                }
            },
            confirmButton = { TextButton(onClick = { open = false }) { Text("Close") } },
        )
    }
}

/** [WheelPickerField] for a number with a spoken [contentDescription] and a [valueSuffix] such as "years". */
@Composable
fun WheelPickerField(
    value: String,
    contentDescription: String,
    options: List<String>,
    selectedIndex: Int,
    label: String,
    onSelected: (Int) -> Unit,
    valueSuffix: String,
) = Column(Modifier.semantics { this.contentDescription = contentDescription }, verticalArrangement = Arrangement.spacedBy(0.dp)) {
    WheelPickerField("$value $valueSuffix", label, options, selectedIndex, label, onSelected)
}
