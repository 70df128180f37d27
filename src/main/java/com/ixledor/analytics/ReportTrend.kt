/*
 * Names the three directions a series can take: rising, falling or flat.
 */
package com.ixledor.analytics

enum class ReportTrend { RISING, FALLING, FLAT }
