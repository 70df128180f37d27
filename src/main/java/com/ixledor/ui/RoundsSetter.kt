/*
 * Stores each int it receives in the held rounds state, unchanged.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableIntState

internal class RoundsSetter(private val rounds: MutableIntState) : (Int) -> Unit {
  override fun invoke(it: Int) {
    rounds.intValue = it
  }
}
