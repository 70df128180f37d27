package com.ixledor.ui

import androidx.annotation.StringRes
import com.ixledor.R
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The score tiles' visible state. The three tiles share one source, so they
 * always render one state together.
 *
 * Pure (no Android framework), so the display decision stays unit-testable
 * off-device. String resources resolve at composition.
 */
sealed class ScoreState {
    /** Reliable scored tiles — the tiles render the live value. */
    data class Scored(val value: Double) : ScoreState()

    /**
     * No baseline yet. [nightsRemaining] is the number of nights still
     * needed before scoring.
     */
    data class Calibrating(val nightsRemaining: Int) : ScoreState()

    /**
     * A previous night's scores carried forward. [dateLabel] is a
     * pre-formatted date label.
     */
    data class CarriedLastNight(val dateLabel: String, val stale: Boolean = false) : ScoreState()

    /** Nothing to score and no carry-forward night: the strap is needed. */
    object NeedsStrap : ScoreState()

    // Title and detail copy per state. The calibrating detail is a plural
    // resource; the others are plain string resources.

    @get:StringRes
    val titleRes: Int?
        get() = when (this) {
            is Scored -> null
            is Calibrating -> R.string.score_state_title_calibrating
            is CarriedLastNight -> if (stale) R.string.score_state_title_latest_sleep
            else R.string.score_state_title_last_night
            /**
             * Both when blocks have no else branch, so adding a state to this sealed class forces
             * each one to handle it.
             */
            NeedsStrap -> R.string.score_state_title_needs_strap
        }

    /**
     * For Calibrating this is a plurals id, so it must be resolved with nightsRemaining as the
     * quantity.
     */
    val detailRes: Int?
        get() = when (this) {
            is Scored -> null
            is Calibrating -> R.plurals.score_state_detail_calibrating
            is CarriedLastNight -> if (stale) R.string.score_state_detail_carried_stale
            else R.string.score_state_detail_carried_fresh
            NeedsStrap -> R.string.score_state_detail_needs_strap
        }

    companion object {
        /**
         * The recalibration day stamp ("5 Jul"), device-local; null where
         * [epochSeconds] is unset (zero or negative).
         */
        fun recalibrationDay(epochSeconds: Long): String? = when {
            // Zero or negative means unset, so the epoch itself never shows as a date.
            epochSeconds <= 0L -> null
            else -> Instant.ofEpochSecond(epochSeconds)
                .atZone(ZoneId.systemDefault()).toLocalDate()
                .format(DateTimeFormatter.ofPattern("d MMM", Locale.getDefault()))
        }

        /** The calibration-restart cause line, or null when no non-empty date is given. */
        internal fun calibrationRestartCause(recalibratedOn: String?): DisplayText? =
            recalibratedOn?.takeIf { it.isNotEmpty() }?.let {
                // The non-empty date becomes the resource's only format argument.
                DisplayText.Resource(R.string.today_calibration_restart_cause, listOf(it))
            }
    }
}
