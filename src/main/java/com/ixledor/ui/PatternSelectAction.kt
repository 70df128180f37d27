/*
 * Runs when a pattern option is picked. It reports the choice to onSelect, then clears expanded.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class PatternSelectAction(
                        private val onSelect: (BuzzPattern) -> Unit,
                        private val p: BuzzPattern,
                        private val expanded: MutableState<Boolean>
                    ) : () -> Unit {
                        override fun invoke() {
                            onSelect(p)
                            // This runs after onSelect returns. If onSelect throws, expanded stays
                            // true.
                            expanded.value = false
                        }
                    }
