package com.ixledor.data

/**
 * Forgets device [id] with everything stored under it: its samples, days, sleeps, workouts and
 * the rest of its per-device rows, then the paired-device row, then the device row.
 */
suspend fun DeviceRegistry.forget(id: String) {
        dao.deleteHrFor(id); dao.deleteRrFor(id); dao.deleteStepsFor(id); dao.deleteEventsFor(id)
        dao.deleteWorkoutsFor(id); dao.deleteLiftSetsFor(id); dao.deleteLiftSessionsFor(id); dao.deleteLiftExercisesFor(id)
        dao.deleteLiftProgramItemsFor(id); dao.deleteLiftProgramsFor(id); dao.deleteJournalFor(id); dao.deleteDailyMetricsFor(id)
        dao.deleteBatteryFor(id); dao.deleteSpo2For(id); dao.deleteSkinTempFor(id); dao.deleteSleepSessionsFor(id)
        dao.deleteDismissedWorkoutsFor(id); dao.deleteDismissedSleepsFor(id); dao.deleteScoreInputProvenanceFor(id)
        dao.deleteMetricSeriesFor(id); dao.deleteSleepStatesFor(id); dao.deleteLiveSessionsFor(id); dao.deleteLabMarkersFor(id)
        dao.deleteDayOwnershipFor(id); dao.deleteAppleDailyFor(id); dao.deleteAppleStepHoursFor(id); dao.deleteV18AuxFor(id)
        dao.deletePpgHrFor(id); dao.deletePpgWaveformFor(id); dao.deleteRespFor(id); dao.deleteGravityFor(id)
        dao.deletePairedDeviceRow(id)
        dao.deleteDeviceRow(id)
    }
