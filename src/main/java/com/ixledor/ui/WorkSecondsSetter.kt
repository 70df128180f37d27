/*
 * Stores each int it receives in the held work seconds state, with no range check.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableIntState

internal class WorkSecondsSetter(private val workSeconds: MutableIntState) : (Int) -> Unit {
  override fun invoke(it: Int) {
    workSeconds.intValue = it
  }
}
