package com.ixledor.ui

import androidx.compose.runtime.Composable

// Default per-row content: renders nothing and yields no value.
val EmptyVisibilityRowContent: @Composable (Any?) -> Nothing? = { null }
