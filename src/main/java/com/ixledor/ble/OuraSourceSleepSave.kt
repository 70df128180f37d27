package com.ixledor.ble

import android.content.Context
import com.ixledor.analytics.SleepSessionDedup
import com.ixledor.data.SleepSession
import com.ixledor.data.WhoopRepository
import com.ixledor.oura.OuraSleepSession

/**
 * Persists one finalized [OuraSleepSession] as a repository sleep session.
 * Stored neighbours that look like duplicates are only logged. With onset
 * keying off the row is simply upserted; with it on the row is banked through
 * [SleepSessionDedup.planBank] and the stored rows it supersedes are deleted
 * one at a time. Every failure is swallowed.
 */
internal class OuraSourceSleepSave(
    private val deviceId: String,
    private val session: OuraSleepSession,
    private val ctx: Context, private val coordinator: SourceCoordinator,
    private val repo: WhoopRepository,
) {
    suspend operator fun invoke() {
        runCatching {
            val row = SleepSession(
                deviceId = deviceId,
                startTs = session.startTs,
                endTs = session.endTs,
                efficiency = session.efficiency,
                stagesJSON = session.stagesJson,
            )
            // Neighbourhood of the night: 16 h before its onset, plus an
            // hour of slack on either side.
            val pad = 3600L
            // Example: an onset of 100000 s gives nightStart 100000 − 57600 − 3600 = 38800.
            val nightStart = session.startTs - 57600 - pad
            val nightEnd = session.endTs + pad
            // Diagnostic probe only: log stored rows that duplicate this one
            // under a different start time.
            runCatching {
                val stored = repo.sleepSessionsForDevice(deviceId, nightStart, nightEnd, 64)
                // Rows with this exact onset are skipped, so only duplicates that start at a
                // different time are logged.
                stored.filter { it.startTs != session.startTs && SleepSessionDedup.isDuplicate(row, it) }
                    .forEach { dup ->
                        coordinator.straplog(
                            "Oura: dup-gen(#1284) persist " +
                                coordinator.dupGenShape(session.startTs, session.endTs, session.stagesJson) +
                                " duplicates stored " +
                                coordinator.dupGenShape(dup.startTs, dup.endTs, dup.stagesJSON) +
                                " startDelta=${session.startTs - dup.startTs}s (end-anchor drift)" +
                                " - cross-connection DB read"
                        )
                    }
            }
            // With keying off, stored same-night duplicates stay alongside this row, and nothing
            // is deleted.
            if (!OuraSourceOnsetKeying(ctx)()) {
                repo.upsertSleepSessions(listOf(row))
                return@runCatching
            }
            // A failed read plans against an empty neighbourhood.
            val existing = runCatching {
                // Reads again with the same window and 64-row cap, because the probe's result is
                // scoped inside its own runCatching.
                repo.sleepSessionsForDevice(deviceId, nightStart, nightEnd, 64)
            }.getOrDefault(emptyList())
            val plan = SleepSessionDedup.planBank(row, existing)
            if (!plan.bank) {
                // A stored row for the same night is at least as complete.
                coordinator.straplog("Oura: onset-key(#1284) suppressed " +
                    coordinator.dupGenShape(session.startTs, session.endTs, session.stagesJson) +
                    " - a stored same-night row is at least as complete")
                return@runCatching
            }
            // Write the new row first, then delete each superseded row on its
            // own; a failed delete does not stop the remaining ones.
            try {
                repo.upsertSleepSessions(listOf(row))
                // Superseded starts are matched against this read only, so a row outside the
                // window or the cap is never deleted.
                for (offender in existing.filter { it.startTs in plan.supersededStarts }) {
                    runCatching { repo.deleteSleepSessionRowOnly(offender) }
                }
                coordinator.straplog(
                    "Oura: onset-key(#1284) banked " +
                        coordinator.dupGenShape(session.startTs, session.endTs, session.stagesJson) +
                        " superseded ${plan.supersededStarts.size} stored row(s) - generation keying"
                )
            } catch (e: Throwable) {
                // Reached only when the upsert throws, before any delete runs, so every stored row
                // is kept.
                coordinator.straplog(
                    "Oura: onset-key(#1284) bank FAILED (${e.message}) - kept " +
                        "${existing.size} stored row(s); heal will reconcile"
                )
            }
        }
    }
}
