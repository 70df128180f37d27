package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixledor.analytics.ClockFormatPreference

// Segmented pill for the clock format preference.
@Composable internal fun ClockFormatSegmentedPill(clockFormatDelegate: MutableState<ClockFormatPreference>, context: Context) =
    SegmentedPillControl(
        values = listOf(
            ClockFormatPreference.SYSTEM,
            ClockFormatPreference.TWELVE_HOUR,
            ClockFormatPreference.TWENTY_FOUR_HOUR,
        ),
        selected = clockFormatDelegate.value,
        label = ClockFormatLabel,
        onSelect = ClockFormatSetter(context, clockFormatDelegate),
    )
