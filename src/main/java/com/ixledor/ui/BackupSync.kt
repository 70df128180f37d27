package com.ixledor.ui

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.ixledor.data.DataBackup
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The choices of the Backup & sync screen: folder, daily backup, its time, how many to keep. */
object BackupAutoPrefs {
    private fun prefs(c: Context) = c.getSharedPreferences("noop_backup_sync", Context.MODE_PRIVATE)

    fun treeUri(c: Context): Uri? = prefs(c).getString("treeUri", null)?.let(Uri::parse)
    fun setTreeUri(c: Context, uri: Uri) = prefs(c).edit().putString("treeUri", uri.toString()).apply()
    fun autoDailyEnabled(c: Context) = prefs(c).getBoolean("autoDaily", false)
    fun setAutoDailyEnabled(c: Context, on: Boolean) = prefs(c).edit().putBoolean("autoDaily", on).apply()
    /** Minutes after midnight, 03:00 unless chosen. */
    fun backupTimeOfDayMinutes(c: Context) = prefs(c).getInt("timeOfDay", 180)

    /** A new time moves the daily backup at once. */
    fun setBackupTimeOfDayMinutes(c: Context, minutes: Int) {
        prefs(c).edit().putInt("timeOfDay", minutes).apply()
        DailyBackupSchedule.reschedule(c)
    }

    fun keepCount(c: Context) = prefs(c).getInt("keepCount", 7)
    fun setKeepCount(c: Context, n: Int) = prefs(c).edit().putInt("keepCount", n).apply()
    fun lastBackupMs(c: Context) = prefs(c).getLong("lastBackupMs", 0L)
    internal fun setLastBackupMs(c: Context, ms: Long) = prefs(c).edit().putLong("lastBackupMs", ms).apply()
}

internal val KEEP_OPTIONS = listOf(3, 7, 14, 30)
internal val RESTORE_MIME_TYPES = arrayOf("application/zip", "application/octet-stream")

/** Keeps the daily backup ([DailyBackupWorker]) in step with [BackupAutoPrefs]. */
object DailyBackupSchedule {
    const val WORK = "backup_sync_daily"

    /** Runs daily at the chosen time while the backup is on and a folder is picked; else cancels it. */
    fun reschedule(context: Context) {
        val work = WorkManager.getInstance(context)
        if (!BackupAutoPrefs.autoDailyEnabled(context) || BackupAutoPrefs.treeUri(context) == null) {
            work.cancelUniqueWork(WORK)
            return
        }
        val delay = DebugExportScheduler.delayMinutes(LocalDateTime.now(), BackupAutoPrefs.backupTimeOfDayMinutes(context))
        val request = PeriodicWorkRequestBuilder<DailyBackupWorker>(1, TimeUnit.DAYS).setInitialDelay(delay, TimeUnit.MINUTES).build()
        work.enqueueUniquePeriodicWork(WORK, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, request)
    }
}

class DailyBackupWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result =
        if (BackupSync.backupNow(applicationContext, BackupSync.REASON_DAILY).ok) Result.success() else Result.retry()
}

/** Dated backups ([DataBackup] archives) written into the picked folder; the newest few are kept. */
object BackupSync {
    const val REASON_MANUAL = "manual"
    const val REASON_DAILY = "daily"
    private const val PREFIX = "noop-backup-"

    class Outcome(val ok: Boolean, val atMs: Long, val message: String)
    class SnapshotDoc(val uri: Uri, val name: String)

    fun backupNow(context: Context, reason: String = REASON_MANUAL): Outcome {
        val tree = BackupAutoPrefs.treeUri(context)
        return try {
            checkNotNull(tree)
            val resolver = context.contentResolver
            val folder = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))
            val name = PREFIX + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date()) + "-$reason.zip"
            val doc = checkNotNull(DocumentsContract.createDocument(resolver, folder, "application/zip", name))
            DataBackup.exportTo(context, doc)
            listSnapshotDocs(context, tree).drop(BackupAutoPrefs.keepCount(context)).forEach { DocumentsContract.deleteDocument(resolver, it.uri) }
            val now = System.currentTimeMillis()
            BackupAutoPrefs.setLastBackupMs(context, now)
            Outcome(true, now, "Backed up to your folder.")
        } catch (e: Exception) {
            Outcome(false, BackupAutoPrefs.lastBackupMs(context), "Backup failed - re-pick the folder and try again.")
        }
    }

    /** The folder's backups, newest first (their names hold the time). */
    fun listSnapshotDocs(context: Context, tree: Uri): List<SnapshotDoc> {
        val children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))
        val columns = arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME)
        val docs = mutableListOf<SnapshotDoc>()
        context.contentResolver.query(children, columns, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                val name = c.getString(1) ?: continue
                if (name.startsWith(PREFIX)) docs += SnapshotDoc(DocumentsContract.buildDocumentUriUsingTree(tree, c.getString(0)), name)
            }
        }
        return docs.sortedByDescending { it.name }
    }

    /** The daily backup is late once a day and two hours (WorkManager's window) have passed. */
    fun isBackupStale(lastMs: Long, nowMs: Long) = nowMs - lastMs > TimeUnit.HOURS.toMillis(26)
}

/** The picked folder's own name (the last part of its path). */
internal fun folderLabel(uri: Uri): String =
    runCatching { DocumentsContract.getTreeDocumentId(uri).substringAfterLast(':').substringAfterLast('/') }
        .getOrNull()?.ifBlank { null } ?: uri.toString()
