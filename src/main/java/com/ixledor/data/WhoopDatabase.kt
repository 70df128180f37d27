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
        if (instance === this) instance = null
    }

    companion object {
        @Volatile private var instance: WhoopDatabase? = null

        /** The one database of the process, opened on first use. */
        fun get(context: Context): WhoopDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, WhoopDatabase::class.java, "noop_whoop.db")
                .build().also { instance = it }
        }
    }
}
