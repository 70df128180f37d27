/*
 * Maps a sex option to display text by passing its labelRes to uiString.
 */
package com.ixledor.ui

private val SexOptionLabel: (OnboardingSexOption) -> String = { uiString(it.labelRes) }
