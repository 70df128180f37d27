/*
 * Registers NoopGlanceWidget as the Glance app widget that this receiver serves.
 */
package com.ixledor.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class NoopWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = NoopGlanceWidget()
}
