package com.ixledor.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

/** Initial onboarding page index state, starting at the first page. */
private val OnboardingPageIndexInit: () -> MutableIntState = { mutableIntStateOf(0) }
