/*
 * Inserts each sleep session not yet stored for its device and start timestamp; otherwise it
 * stores the merge policy's result in its place.
 */
package com.ixledor.data

internal suspend fun WhoopRepository.upsertSleepSessions(sessions: List<SleepSession>) {
    sessions.forEach { candidate ->
        val existing = dao.sleepSession(candidate.deviceId, candidate.startTs)
        if (existing == null) {
            dao.insertSleepSession(candidate)
            return@forEach
        }

        // A null merge result leaves the stored session untouched.
        SleepSessionUpsertPolicy.merge(existing, candidate)?.let { merged ->
            dao.updateSleepSession(merged)
        }
    }
}
