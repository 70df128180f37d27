/*
 * Suspends to fetch the repository's data-volume snapshot for the view model's active strap id.
 */
package com.ixledor.ui

import com.ixledor.analytics.DataVolume

private suspend inline fun snapshotDataVolume(vm: AppViewModel): DataVolume = vm.repo.dataVolumeSnapshot(vm.activeStrapId)
