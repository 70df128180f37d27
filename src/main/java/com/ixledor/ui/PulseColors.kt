package com.ixledor.ui

import androidx.compose.ui.graphics.Color

// Colors of the Pulse Today screen (PulseTodayScreen.*.kt): its blue accent, ink and muted text.
val pulseBlue: Color get() = Color(if (Palette.isLight()) 0xFF1E5BD8 else 0xFF5B9BFF)
val pulseSoft: Color get() = pulseBlue.copy(alpha = 0.12f)
val pulseInk: Color get() = Palette.textPrimary
val pulseMuted: Color get() = Palette.textSecondary
