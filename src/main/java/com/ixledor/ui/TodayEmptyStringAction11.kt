package com.ixledor.ui

/**
 * Accepts a String label and ignores it, so invoking it has no effect.
 */
private object TodayEmptyStringAction11 : (String) -> Unit {
    override fun invoke(label: String) = Unit
}
