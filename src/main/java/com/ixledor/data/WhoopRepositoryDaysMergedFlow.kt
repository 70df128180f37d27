package com.ixledor.data

// Merges imported and computed daily rows (respecting user-edited days),
// then adds the activity-file steps.
internal fun daysMergedFlow(
    day_imported: List<DailyMetric>,
    day_computed: List<DailyMetric>,
    day_activity_steps: List<DailyMetric>,
    daysEdited: List<SleepSession>
): List<DailyMetric> =
    WhoopRepository.mergeActivityFileSteps(
        WhoopRepository.mergeDaily(day_imported, day_computed, WhoopRepository.userEditedDays(daysEdited)),
        day_activity_steps
    )
