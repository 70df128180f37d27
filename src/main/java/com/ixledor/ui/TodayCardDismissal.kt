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

/** The added cards the user dismissed from Today. */
internal fun dismissedHostedCards(context: Context): Set<HostedCard> =
    HostedCard.entries.filter { TodayCardDismissal.isDismissed(context, it.name) }.toSet()

/** In Today's layout editor: each dismissed card, to bring back through [TodayCardRestoreAction]. */
@androidx.compose.runtime.Composable
internal fun DismissedCardsRestore(context: Context, updateStore: UpdateStore) {
    val dismissed = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(dismissedHostedCards(context)) }
    val restore = TodayCardRestoreAction(context, updateStore)
    dismissed.value.forEach { card ->
        androidx.compose.material3.TextButton(onClick = { restore(card.name); dismissed.value -= card }) {
            androidx.compose.material3.Text("Restore ${card.localizedTitle()}", color = Palette.accent)
        }
    }
}
