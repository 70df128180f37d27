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

/** The Today layout the user saved: shown sections, key metrics and cards in order, the rest hidden. */
internal object TodayLayout {
    private fun prefs(context: Context) = context.getSharedPreferences("today_layout", Context.MODE_PRIVATE)

    private fun <E : Enum<E>> load(context: Context, key: String, entries: List<E>, default: List<E>): List<E> {
        val saved = prefs(context).getString(key, null) ?: return default
        return saved.split(',').mapNotNull { name -> entries.firstOrNull { it.name == name } }
    }

    /** Saves [items] in order under [key]: "shown", "key_metrics", "dashboard" or "hosted". */
    fun save(context: Context, key: String, items: List<Enum<*>>) =
        prefs(context).edit().putString(key, items.joinToString(",") { it.name }).apply()

    /** The shown sections in order; every section, in default order, until a layout is saved. */
    fun shown(context: Context): List<TodaySection> = load(context, "shown", TodaySection.entries, TodaySection.entries)

    fun keyMetrics(context: Context): List<KeyMetric> = load(context, "key_metrics", KeyMetric.entries, KeyMetric.defaultOrder)

    fun dashboardCards(context: Context): List<DashboardCard> = load(context, "dashboard", DashboardCard.entries, DashboardCard.entries)

    /** Cards lent by other screens; none until the user adds them. */
    fun hostedCards(context: Context): List<HostedCard> = load(context, "hosted", HostedCard.entries, emptyList())

    fun keyMetricsDetailed(context: Context): Boolean = prefs(context).getBoolean("key_metrics_detailed", false)

    fun keyMetricsWindowDays(context: Context): Int = prefs(context).getInt("key_metrics_window", 14)

    fun saveKeyMetricsView(context: Context, detailed: Boolean, windowDays: Int) =
        prefs(context).edit().putBoolean("key_metrics_detailed", detailed).putInt("key_metrics_window", windowDays).apply()
}

/** Whether Settings lets [section] show: the journal reminder and cycle awareness switches hide theirs. */
internal fun visibleBySettings(section: TodaySection, context: Context, cycleHidden: Boolean): Boolean = when (section) {
    TodaySection.JOURNAL -> NoopPrefs.journalReminderEnabled(context)
    TodaySection.MENSTRUAL_CYCLE -> !cycleHidden
    else -> true
}
