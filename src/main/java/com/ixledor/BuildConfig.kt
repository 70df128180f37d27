package com.ixledor

/**
 * Build facts the code reads as `BuildConfig`. The Maven build has a single variant, a debug one
 * (it runs under Robolectric on this machine), so DEBUG is true.
 */
object BuildConfig {
    const val DEBUG = true
}
