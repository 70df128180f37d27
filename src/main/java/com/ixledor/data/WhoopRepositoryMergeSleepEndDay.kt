/*
 * Wraps mergeSleepEndDay as a function object, visible only within this file, that maps a session
 * to a String.
 */
package com.ixledor.data

private object WhoopRepositoryMergeSleepEndDay : (SleepSession) -> String {
    override fun invoke(session: SleepSession): String = mergeSleepEndDay(session)
}
