package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// The "What's new" viewer opened from the inbox; dismissing it clears the
// flag that shows it.
@Composable
internal fun WhatsNewFromInbox(showWhatsNew: MutableState<Boolean>) {
    // The caller owns this flag; this code only ever sets it to false.
    WhatsNewSheet(onClose = { showWhatsNew.value = false })
}
