/*
 * Hands setNightHr heart-rate buckets for the window, or an empty list if a bound is null, hrTo ≤
 * hrFrom, or loading throws.
 */
package com.ixledor.ui

import com.ixledor.data.HrBucket

private suspend fun loadNightHr(
    hrFrom: Long?, hrTo: Long?, vm: AppViewModel,
    setNightHr: (List<HrBucket>) -> Unit,
) {
    setNightHr(
        if (hrFrom != null && hrTo != null && hrTo > hrFrom)
            runCatching { vm.repo.hrBucketsUnion(vm.activeStrapId, hrFrom, hrTo, 60L) }
                .getOrDefault(emptyList())
        else emptyList()
    )
}
