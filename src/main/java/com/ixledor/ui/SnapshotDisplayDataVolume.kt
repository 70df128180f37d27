/*
 * Non-inline equivalent of snapshotDataVolume, making the same repository call keyed by
 * activeStrapId.
 */
package com.ixledor.ui

import com.ixledor.analytics.DataVolume

private suspend fun snapshotDisplayDataVolume(vm: AppViewModel): DataVolume =
    vm.repo.dataVolumeSnapshot(vm.activeStrapId)
