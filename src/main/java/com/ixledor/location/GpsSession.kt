package com.ixledor.location

import com.ixledor.analytics.RouteMath
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * The workout's GPS route: [start] makes it active (the connection service then runs the phone's
 * location stream and appends each fix), [stop] ends it and hands back the route.
 */
object GpsSession {
    data class State(
        val active: Boolean = false,
        val points: List<RouteMath.LatLng> = emptyList(),
        val distanceM: Double = 0.0,
    ) {
        /** The route as an encoded polyline, or null with fewer than two points. */
        val polyline: String? get() = if (points.size >= 2) RouteMath.encode(points) else null
    }

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state

    /** Raw fix log, set while the Workouts test domain is active. */
    @Volatile var workoutsLog: ((String) -> Unit)? = null

    fun start() {
        _state.value = State(active = true)
    }

    /** Ends the session; the returned state holds the whole route. */
    fun stop(): State {
        val done = _state.value
        _state.value = State()
        return done
    }

    /** Adds one fix while active. */
    fun append(p: RouteMath.LatLng) {
        workoutsLog?.invoke("GPS fix ${"%.5f".format(p.lat)},${"%.5f".format(p.lng)}")
        _state.update { s ->
            if (!s.active) s else s.copy(points = s.points + p, distanceM = s.distanceM + (s.points.lastOrNull()?.let { meters(it, p) } ?: 0.0))
        }
    }

    /** Great-circle distance between two fixes. */
    fun meters(a: RouteMath.LatLng, b: RouteMath.LatLng): Double {
        val r = 6_371_000.0
        val dLat = Math.toRadians(b.lat - a.lat)
        val dLng = Math.toRadians(b.lng - a.lng)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * r * atan2(sqrt(h), sqrt(1 - h))
    }
}
