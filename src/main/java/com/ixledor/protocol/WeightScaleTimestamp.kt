/*
 * Holds a date-time and judges it through isValid, which bounds each field and caps the day by the
 * month's length.
 */
package com.ixledor.protocol

/**
 * Bluetooth SIG `org.bluetooth.characteristic.date_time`: little-endian year (1582-9999),
 * month, day, hour, minute, second.
 */
data class WeightScaleTimestamp(
    val year: Int,
    val month: Int,
    val day: Int,
    val hour: Int,
    val minute: Int,
    val second: Int,
) {
    val isValid: Boolean get() {
        if (year !in 1582..9999 || month !in 1..12 || hour !in 0..23
            || minute !in 0..59 || second !in 0..59) return false
        // Gregorian leap rule: 1900 fails (divisible by 100, not 400) and 2000 passes, so February
        // 29 is valid only in leap years.
        val leap = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)
        val monthDays = intArrayOf(31, if (leap) 29 else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        return day in 1..monthDays[month - 1]
    }
}
