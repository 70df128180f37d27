package com.ixledor.ui

import android.content.Context

/** The sections of the Today list, in their default order. */
enum class TodaySection(val description: String) {
    HERO("Charge, effort and rest"),
    LIVE_SESSION("Start a live session"),
    SYNTHESIS("What today's numbers add up to"),
    KEY_METRICS("Your chosen metric tiles"),
    WORKOUTS("Recent workouts"),
    HEART_RATE("Heart rate over the day"),
    RECOVERY_VITALS("Recovery vitals"),
    YOUR_CARDS("Your dashboard cards"),
    MENSTRUAL_CYCLE("Cycle tracking"),
    JOURNAL("Journal reminder"),
    ADDED_CARDS("Cards added from other screens"),
}

/** The Today layout the user saved: shown sections in order, the rest hidden. */
internal object TodayLayout {
    private fun prefs(context: Context) = context.getSharedPreferences("today_layout", Context.MODE_PRIVATE)

    /** The shown sections in order; every section, in default order, until a layout is saved. */
    fun shown(context: Context): List<TodaySection> {
        val saved = prefs(context).getString("shown", null) ?: return TodaySection.entries
        return saved.split(',').mapNotNull { name -> TodaySection.entries.firstOrNull { it.name == name } }
    }
}
