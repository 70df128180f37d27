package com.ixledor

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** The most a test waits for an event (a sync's end, a row stored, a text shown): a net for a broken job, not a time it is given. */
const val EVENT_WAIT_MS = 180_000L

/**
 * Runs the main looper until [done] holds, with its clock moving as the real one does: the app's own timeouts keep
 * their length on a busy machine, while the stores and analyses on other threads go on.
 */
fun runUntil(done: () -> Boolean) {
    val looper = shadowOf(Looper.getMainLooper())
    val start = System.nanoTime()
    var last = start
    while (!done()) {
        check(System.nanoTime() - start < EVENT_WAIT_MS * 1_000_000) { "Still waiting after ${EVENT_WAIT_MS / 1000} s" }
        Thread.sleep(10)
        val now = System.nanoTime()
        looper.idleFor(Duration.ofNanos(now - last))
        last = now
    }
}
