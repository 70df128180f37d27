package com.ixledor.ui

// Restores a dismissed card: clears its dismissal flag, then asks the
// update store to bring the card back.
internal class TodayCardRestoreAction(
    private val context: android.content.Context,
    private val updateStore: UpdateStore,
) : (String) -> Unit {
    override fun invoke(cardId: String) {
        TodayCardDismissal.setDismissed(context, cardId, false)
        // The dismissal flag is cleared before the restore request, so the request never sees the
        // card still marked dismissed.
        updateStore.setRestoreRequest(cardId)
    }
}
