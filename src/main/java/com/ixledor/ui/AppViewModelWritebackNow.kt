/*
 * Runs a Health Connect write-back from the repository for the active strap id and returns its
 * outcome, or any thrown error, as a Result.
 */
package com.ixledor.ui

import com.ixledor.ingest.HealthConnectWriter
import com.ixledor.ingest.WritebackResult

internal class AppViewModelWritebackNow(private val viewModel: AppViewModel) {
   public suspend fun run(): Result<WritebackResult> {
      return runCatching {
         HealthConnectWriter.write(viewModel.appContext, viewModel.repository, viewModel.activeStrapId)
      }
   }
}
