package com.ixledor.data

/** Merges imported and computed days (honouring user-edited days), then fills in activity-file steps. */
internal fun recentDaysMerged(
    imported: List<DailyMetric>,
    computed: List<DailyMetric>,
    activityFile: List<DailyMetric>,
    edited: List<SleepSession>,
): List<DailyMetric> =
    WhoopRepository.mergeActivityFileSteps(
        WhoopRepository.mergeDaily(
            imported,
            computed,
            WhoopRepository.userEditedDays(edited),
        ),
        activityFile,
    )
