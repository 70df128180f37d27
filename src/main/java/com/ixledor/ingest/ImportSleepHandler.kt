package com.ixledor.ingest

import androidx.health.connect.client.records.SleepSessionRecord
import com.ixledor.data.SleepSession
import com.ixledor.ingest.HealthConnectImporter.DayAcc
import java.time.ZoneId

// Sommeil : jour = date locale de la fin de la session. Durée endormie si connue,
// sinon durée totale de la session.
internal class ImportSleepHandler(
    private val hcSleepSessions: ArrayList<Pair<String, SleepSession>>,
    private val zone: ZoneId,
    private val acc: HashMap<String, DayAcc>,
) : (SleepSessionRecord) -> Unit {
    override fun invoke(r: SleepSessionRecord) {
        // Uses the end offset, falling back to the start offset, so the session lands on the date
        // it ended.
        val day = HealthConnectImporter.importDayOf(zone, r.endTime, r.endZoneOffset ?: r.startZoneOffset)
        val b = HealthConnectImporter.importBucket(acc, day)
        val asleep = HealthConnectImporter.asleepMinutes(r)
        // Zero asleep minutes falls back to the whole session length: 23:00 to 07:00 gives 480.
        b.sleepMin += if (asleep > 0) asleep else (r.endTime.epochSecond - r.startTime.epochSecond) / 60.0
        b.hasSleep = true
        hcSleepSessions.add(
            day to SleepSession(
                source = HealthConnectImporter.SOURCE,
                start = r.startTime.epochSecond,
                end = r.endTime.epochSecond,
                // Stades repris tels quels.
                stages = HealthConnectImporter.hcStagesJson(r),
            ),
        )
    }
}
