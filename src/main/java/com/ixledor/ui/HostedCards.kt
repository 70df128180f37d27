/*
 * Maps each HostedCard to the route back to its home screen, to whether it opens with its own
 * section header, and to its localized title and origin name. The two properties and
 * localizedTitle use when with no else branch, so a new card fails to compile until each of them
 * handles it. localizedOrigin instead falls back to the Sleep label.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixledor.R

/** Where this card lives once it leaves the hosting screen. */
val HostedCard.destination: HostedDestination
    get() = when (this) {
        // SLEEP_MARKS maps to None, while the other sleep cards map to Sleep.
        HostedCard.SLEEP_MARKS -> HostedDestination.None
        HostedCard.STRESS_TODAY -> HostedDestination.Stress
        // Metric carries a short key rather than the card name, so TREND_EFFORT resolves to
        // "strain".
        HostedCard.TREND_HRV -> HostedDestination.Metric("hrv")
        HostedCard.TREND_RESTING_HR -> HostedDestination.Metric("rhr")
        HostedCard.TREND_EFFORT -> HostedDestination.Metric("strain")
        HostedCard.ASLEEP_DURATION,
        HostedCard.STAGES_VS_TYPICAL,
        HostedCard.NIGHT_DETAIL,
        HostedCard.SLEEP_DEBT,
        HostedCard.STAGES,
        HostedCard.HOURS_VS_NEEDED,
        HostedCard.CONSISTENCY,
        -> HostedDestination.Sleep
    }

/** The shared lower-screen sections that start with their own header. */
val HostedCard.leadsWithSectionHeader: Boolean
    get() = when (this) {
        // Six cards return true; HOURS_VS_NEEDED and CONSISTENCY return false even though they
        // route to Sleep.
        HostedCard.SLEEP_MARKS,
        HostedCard.ASLEEP_DURATION,
        HostedCard.STAGES_VS_TYPICAL,
        HostedCard.NIGHT_DETAIL,
        HostedCard.SLEEP_DEBT,
        HostedCard.STAGES,
        -> true
        HostedCard.STRESS_TODAY,
        HostedCard.TREND_HRV,
        HostedCard.TREND_RESTING_HR,
        HostedCard.TREND_EFFORT,
        HostedCard.HOURS_VS_NEEDED,
        HostedCard.CONSISTENCY,
        -> false
    }

/**
 * Composable because stringResource reads from the composition; sleep titles use the generated
 * l10n keys, while stress and trend cards use their own plain keys.
 */
@Composable
fun HostedCard.localizedTitle(): String = when (this) {
    HostedCard.SLEEP_MARKS -> stringResource(R.string.l10n_sleep_screen_sleep_marks_8e9b86f0)
    HostedCard.ASLEEP_DURATION -> stringResource(R.string.l10n_sleep_screen_asleep_duration_3638413f)
    HostedCard.STAGES_VS_TYPICAL -> stringResource(R.string.l10n_sleep_screen_stages_vs_typical_28463f24)
    HostedCard.NIGHT_DETAIL -> stringResource(R.string.l10n_sleep_screen_night_detail_8f271bcf)
    HostedCard.SLEEP_DEBT -> stringResource(R.string.l10n_sleep_screen_sleep_debt_ledger_8cc9a992)
    HostedCard.STAGES -> stringResource(R.string.l10n_sleep_screen_stages_c1d33ad5)
    HostedCard.HOURS_VS_NEEDED -> stringResource(R.string.l10n_sleep_screen_hours_vs_needed_500a0aca)
    HostedCard.CONSISTENCY -> stringResource(R.string.l10n_sleep_screen_consistency_0ea7b95e)
    HostedCard.STRESS_TODAY -> stringResource(R.string.hosted_card_stress_title)
    HostedCard.TREND_HRV -> stringResource(R.string.trends_hrv_full)
    HostedCard.TREND_RESTING_HR -> stringResource(R.string.trends_resting_hr_full)
    HostedCard.TREND_EFFORT -> stringResource(R.string.trends_effort)
}

/** Localized name of the screen the card comes from; anything else counts as Sleep. */
@Composable
fun HostedCard.localizedOrigin(): String = when (origin) {
    "Trends" -> stringResource(R.string.nav_trends)
    "Stress" -> stringResource(R.string.nav_stress)
    else -> stringResource(R.string.nav_sleep)
}
