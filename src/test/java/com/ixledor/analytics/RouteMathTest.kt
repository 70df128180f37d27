/*
 * Checks that RouteMath.encode turns a three-point latitude and longitude route into the exact
 * encoded polyline text expected for it.
 */
package com.ixledor.analytics

import org.junit.Assert.assertEquals
import org.junit.Test

class RouteMathTest {
    @Test
    fun encodesTheFormatsReferenceRoute() {
        val route = listOf(RouteMath.LatLng(38.5, -120.2), RouteMath.LatLng(40.7, -120.95), RouteMath.LatLng(43.252, -126.453))
        assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", RouteMath.encode(route))
    }
}
