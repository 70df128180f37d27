package com.ixledor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Creates the import step's status text state, initially empty. */
private val ImportStepStatus: () -> MutableState<String?> = { mutableStateOf(null) }
