/*
 * Stores each int it receives in the held rest seconds state, with no range check.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableIntState

internal class RestSecondsSetter(private val restSeconds: MutableIntState) : (Int) -> Unit {
  override fun invoke(it: Int) {
    restSeconds.intValue = it
  }
}
