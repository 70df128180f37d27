package com.ixledor.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Drag bookkeeping for reordering SLEEP sections: the dragged key, the running drag
 * distance, where the drag was picked up, and the current auto-scroll speed.
 */
class SleepSectionDragState {
    var key by mutableStateOf<String?>(null)
    var distance by mutableFloatStateOf(0f)
    /**
     * These plain fields, unlike key and distance, trigger no recomposition when written.
     */
    var pickedUpAt = 0f
    var autoScrollPxPerSecond = 0f
}
