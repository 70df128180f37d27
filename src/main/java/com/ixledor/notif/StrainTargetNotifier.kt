package com.ixledor.notif

import android.content.Context
import java.util.Locale

/** Tells the user once a day when the day's strain reaches the low end of their optimal range. */
object StrainTargetNotifier {
    private const val ID = 4330

    /** [strain] and [userOptimal] on the WHOOP scale (0-21); either null does nothing. */
    fun onStrainTarget(context: Context, metricDay: String, strain: Double?, userOptimal: Double?) {
        if (strain == null || userOptimal == null || strain < userOptimal) return
        val state = AlertNotifications.state(context)
        if (state.getString("strain.day", null) == metricDay) return
        state.edit().putString("strain.day", metricDay).apply()
        AlertNotifications.post(context, ID, "Strain target reached",
            String.format(Locale.ROOT, "Strain %.1f: today's optimal range starts at %.1f.", strain, userOptimal))
    }
}
