/*
 * Runs one Health Connect import and reports whether it succeeded; it returns false without
 * importing when the SDK is unavailable or when no granted permission matches a selected category.
 */
package com.ixledor.ui

import com.ixledor.ingest.HealthConnectImporter
import kotlin.coroutines.cancellation.CancellationException

internal class AppViewModelSyncRan(private val viewModel: AppViewModel) {
   public suspend fun run(): Boolean {
      // 3 == HealthConnectClient.SDK_AVAILABLE
      if (HealthConnectImporter.sdkStatus(viewModel.appContext) != 3) {
         return false
      }

      // A failed permission lookup counts as nothing granted, so the sync stops.
      val granted: Set<String> = runCatching {
         HealthConnectImporter.client(viewModel.appContext).permissionController.getGrantedPermissions()
      }.getOrDefault(emptySet())

      val selectedPermissions: Set<String> =
         HealthConnectImporter.permissionsFor(HealthConnectImporter.selectedCategories(viewModel.appContext))
      if (granted.none { it in selectedPermissions }) {
         return false
      }

      // Import errors give false, but cancellation is rethrown so the coroutine still stops.
      return runCatching {
         HealthConnectImporter.`import`(viewModel.appContext, viewModel.repository, viewModel.profileStore.heightCm)
      }.onFailure { if (it is CancellationException) throw it }.isSuccess
   }
}
