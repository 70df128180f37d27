package com.ixledor.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/** Widget provider for [StressGlanceWidget]. Enable/update (re)schedule the background
 *  refresh worker; disabling the last widget cancels it.
 */
class StressWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = StressGlanceWidget()

    /**
     * onEnabled fires only when the first instance is placed, so onUpdate schedules as well.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        StressWidgetRefresh.ensureScheduled(context)
    }

    override fun onUpdate(context: Context, appWidgetManager: android.appwidget.AppWidgetManager, appWidgetIds: IntArray) {
        // Call super first so Glance still handles the update for these widget ids.
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Re-schedule in case the refresh work was lost.
        StressWidgetRefresh.ensureScheduled(context)
    }

    // When the last stress widget is removed, cancel its worker.
    override fun onDisabled(context: Context) {
        // Android calls this only after the last instance of this provider is removed.
        super.onDisabled(context)
        StressWidgetRefresh.cancel(context)
    }
}
