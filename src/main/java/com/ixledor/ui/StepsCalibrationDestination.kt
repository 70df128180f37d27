/*
 * Renders the steps calibration screen with a profile store built from the context, forcing
 * recomposition through a local counter whenever the screen reports a change.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class StepsCalibrationDestination(
    private val context: Context,
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Keyed on context, so recompositions reuse one store, and a new one is built only when a
        // different context arrives.
        val profile = remember(context) { ProfileStore.from(context) }
        // Local revision counter, bumped after each change so the screen recomposes.
        var revision by remember { mutableStateOf(0) }
        // Reading the state here subscribes this scope, so each revision++ in onChanged reruns it.
        @Suppress("UNUSED_EXPRESSION") revision // read so a write recomposes
        StepsCalibrationScreen(
            viewModel = viewModel,
            store = profile,
            onChanged = { revision++ },
            onBack = { nav.popBackStack() },
        )
    }
}
