/*
 * Groups five Double settings into one immutable value with generated equality.
 */
package com.ixledor.analytics

data class MetricCfg(val minVal: Double, val maxVal: Double,
                     val floorSpread: Double, val halfLifeB: Double, val halfLifeS: Double)
