package com.ixledor.ui

import android.content.Context

/** Which Today cards the user dismissed, kept in preferences by card id. */
object TodayCardDismissal {
    private fun prefs(context: Context) = context.getSharedPreferences("today_card_dismissal", Context.MODE_PRIVATE)

    fun isDismissed(context: Context, cardId: String): Boolean = prefs(context).getBoolean(cardId, false)

    fun setDismissed(context: Context, cardId: String, dismissed: Boolean) {
        prefs(context).edit().putBoolean(cardId, dismissed).apply()
    }
}
