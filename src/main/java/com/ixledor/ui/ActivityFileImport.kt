package com.ixledor.ui

import android.content.Context
import android.net.Uri
import com.ixledor.data.ImportSummary
import com.ixledor.data.PairedDeviceRow
import com.ixledor.ingest.ActivityFileImporter

/** Imports a workout file export. */
internal class ActivityFileImport(
    private val context: Context,
    private val uri: Uri,
    private val vm: AppViewModel,
) {
    /**
     * Returns the importer's summary unchanged, after reloading workouts and, when rows were
     * added, registering the source.
     */
    suspend fun run(): ImportSummary {
                val s = ActivityFileImporter.importExport(context, uri, vm.repo)
                vm.loadWorkouts()
                // Once the import produced rows, the workout files are registered
                // as a device source.
                if (s.totalRows > 0) {
                    // Whole seconds since the epoch; for example, 12_345 ms becomes 12. addedAt
                    // and lastSeenAt share this value.
                    val now = System.currentTimeMillis() / 1000
                    // Fixed id, so repeat imports refer to the same device row. It is registered
                    // as not connected.
                    vm.registerDevice(
                        PairedDeviceRow(
                            id = "activity-file",
                            nickname = "Workout files",
                            brand = "", model = "",
                            sourceKind = "activityFile",
                            capabilities = "hr",
                            status = "paired",
                            addedAt = now, lastSeenAt = now,
                        ),
                        connected = false,
                    )
                }
                return s
    }
}
