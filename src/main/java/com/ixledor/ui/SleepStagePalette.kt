/*
 * The palette options for sleep-stage colors, including a NOOP entry.
 */
package com.ixledor.ui

enum class SleepStagePalette { NOOP, OURA, GARMIN }
