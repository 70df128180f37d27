package com.ixledor.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.ixledor.NoopApplication
import com.ixledor.data.WhoopRepository

/** The screens' shared state and actions, over the application's repository, stores and clients. */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    val noopApp: NoopApplication = app as NoopApplication
    val appContext: Context = app.applicationContext
    val repository: WhoopRepository = noopApp.repository
    val repo: WhoopRepository get() = repository

    // ---- start ----

    // ---- end start ----

    // ---- today ----

    // ---- end today ----

    // ---- devices ----

    // ---- end devices ----

    // ---- training ----

    /** A workout being recorded: its sport and clock (ms, paused time kept apart) and live stats from the heart rate. */
    data class ActiveWorkout(
        val sport: com.ixledor.analytics.Sport,
        val startMs: Long,
        val gpsEnabled: Boolean,
        val pausedAtMs: Long? = null,
        val pausedDurationMs: Long = 0L,
        val avgHr: Int = 0,
        val peakHr: Int = 0,
        val liveStrain: Double = 0.0,
        val distanceM: Double = 0.0,
        val paceSecPerKm: Double? = null,
        val lastHr: Int? = null,
    )

    private val activeWorkoutState = kotlinx.coroutines.flow.MutableStateFlow<ActiveWorkout?>(null)
    val activeWorkout: kotlinx.coroutines.flow.StateFlow<ActiveWorkout?> = activeWorkoutState
    private val workoutHr = mutableListOf<com.ixledor.data.HrSample>()

    /** Raised by [openActiveWorkout]: the Live screen opens the running workout full screen. */
    val activeWorkoutOpenRequested = kotlinx.coroutines.flow.MutableStateFlow(false)

    fun startWorkout(sport: com.ixledor.analytics.Sport, gps: Boolean) {
        workoutHr.clear()
        activeWorkoutState.value = ActiveWorkout(sport, System.currentTimeMillis(), gps)
        android.util.Log.i(WorkoutEditing.TAG, AppViewModelStartWorkoutTrace(sport).invoke())
    }

    fun quickStartWorkout() = startWorkout(com.ixledor.analytics.WorkoutSport.default, false)

    fun pauseWorkout() {
        val w = activeWorkoutState.value ?: return
        if (w.pausedAtMs == null) activeWorkoutState.value = w.copy(pausedAtMs = System.currentTimeMillis())
    }

    fun resumeWorkout() {
        val w = activeWorkoutState.value ?: return
        val at = w.pausedAtMs ?: return
        activeWorkoutState.value = w.copy(pausedAtMs = null, pausedDurationMs = w.pausedDurationMs + (System.currentTimeMillis() - at))
    }

    fun togglePause() = if (activeWorkoutState.value?.pausedAtMs != null) resumeWorkout() else pauseWorkout()

    fun openActiveWorkout() {
        if (activeWorkoutState.value != null) activeWorkoutOpenRequested.value = true
    }

    /** Ends the running workout and stores it as a workout row. */
    fun endWorkout() {
        val w = activeWorkoutState.value ?: return
        activeWorkoutState.value = null
        saveWorkout(WorkoutEditing.recorded(w, workoutHr.toList(), System.currentTimeMillis(), ProfileStore.from(appContext).sex))
    }

    /** Feeds a live heart-rate reading into the running workout's stats (not while paused). */
    fun ingestHr(bpm: Int) {
        val w = activeWorkoutState.value ?: return
        if (w.pausedAtMs != null || bpm <= 0) return
        workoutHr += com.ixledor.data.HrSample(WorkoutEditing.STRAP_ID, System.currentTimeMillis() / 1000, bpm)
        val strain = WorkoutEditing.strain(workoutHr, ProfileStore.from(appContext).sex) ?: 0.0
        activeWorkoutState.value = w.copy(
            avgHr = workoutHr.map { it.bpm }.average().toInt(),
            peakHr = maxOf(w.peakHr, bpm),
            lastHr = bpm,
            liveStrain = strain / 21.0 * 100.0,
        )
    }

    // ---- end training ----

    // ---- trends ----

    // ---- end trends ----

    // ---- settings ----

    // ---- end settings ----

    // ---- coach ----

    // ---- end coach ----

    // ---- ingest ----

    // ---- end ingest ----
}
