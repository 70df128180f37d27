package com.ixledor.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The app's Room database (file `noop_whoop.db`); Room generates its implementation.
 */
@Database(
    entities = [
        DeviceRow::class, HrSample::class, RrInterval::class, EventRow::class, BatterySample::class,
        Spo2Sample::class, SkinTempSample::class, StepSample::class, SleepStateSampleEntity::class,
        RespSample::class, GravitySample::class, DailyMetric::class, SleepSession::class,
        MetricSeriesRow::class, ScoreInputProvenanceRow::class, JournalEntry::class, WorkoutRow::class,
        DismissedWorkout::class, DismissedSleep::class, AppleDaily::class, PpgHrSample::class,
        PairedDeviceRow::class, DayOwnershipRow::class, LabMarkerRow::class, LiveSessionRow::class,
        PpgWaveformSampleEntity::class, V18AuxSampleEntity::class, AppleStepHour::class,
        CoachMessageRow::class, LiftExerciseRow::class, LiftProgramRow::class, LiftProgramItemRow::class,
        LiftSessionRow::class, LiftSetEntity::class,
    ],
    version = 41,
    exportSchema = false,
)
abstract class WhoopDatabase : RoomDatabase() {
    abstract fun whoopDao(): WhoopDao

    /** Closing the process's database (a restore does) lets the next get() open the file anew. */
    override fun close() {
        super.close()
        synchronized(instances) { instances.values.remove(this) }
    }

    companion object {
        /** The application's database, opened on first use (a process holds one application; a test run, one a test). */
        private val instances = HashMap<Context, WhoopDatabase>()

        fun get(context: Context): WhoopDatabase = synchronized(instances) {
            instances.getOrPut(context.applicationContext) {
                Room.databaseBuilder(context.applicationContext, WhoopDatabase::class.java, "noop_whoop.db").build()
            }
        }
    }
}
