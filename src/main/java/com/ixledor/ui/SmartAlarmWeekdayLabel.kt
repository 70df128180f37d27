/*
 * Single shared function object that turns a weekday Int into its display text through
 * smartAlarmWeekdayName.
 */
package com.ixledor.ui

internal object SmartAlarmWeekdayLabel : Function1<Int, CharSequence> {

    override fun invoke(it: Int): CharSequence {
        return smartAlarmWeekdayName(it)
    }
}
