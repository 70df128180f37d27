/*
 * Tests backup export and import through DataBackup against the app's on-disk Room database and a
 * shared-preferences profile, using Robolectric's content resolver to serve the picked document.
 * Every database access goes through withDb, which opens the database for one step and closes it
 * afterwards, so no connection is open when an import replaces the database file. The first test
 * checks that an import brings both the rows and a stored preference back to their exported
 * values. The second checks that an archive without a database entry fails and keeps the current
 * rows. The third checks that a database with an extra table and column restores, and that the
 * extra column lands in a separate table.
 */
package com.ixledor.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataBackupTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val profile = ctx.getSharedPreferences("noop_profile", Context.MODE_PRIVATE)

    /** A document the user picks, as the system file picker hands it over. */
    private fun picked(file: File): Uri = Uri.parse("content://documents/${file.name}").also { uri ->
        shadowOf(ctx.contentResolver).registerOutputStreamSupplier(uri) { file.outputStream() }
        shadowOf(ctx.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
    }

    /** The app's database file, opened for one step and closed again, as between app runs. */
    private fun <T> withDb(block: suspend (WhoopDao) -> T): T {
        // A named database rather than an in-memory one, so rows outlive each withDb call and sit
        // in the file that getDatabasePath resolves in the third test.
        val db = Room.databaseBuilder(ctx, WhoopDatabase::class.java, "noop_whoop.db").build()
        try {
            // runBlocking lets the suspend DAO calls run from a plain test method, and the finally
            // block closes the database even when the block throws.
            return runBlocking { block(db.whoopDao()) }
        } finally {
            db.close()
        }
    }

    private fun storedBpm() = withDb { dao -> dao.hrSamples("strap", 0, Long.MAX_VALUE, 100).map { it.bpm } }

    @Test
    fun exportedBackupImportsBackRowsAndExtras() {
        withDb { it.insertHr(listOf(HrSample("strap", 1_000, 61), HrSample("strap", 2_000, 62))) }
        profile.edit().putLong("date_of_birth", 86_400_000L).commit()
        val backup = picked(File(ctx.cacheDir, "backup.zip"))
        DataBackup.exportTo(ctx, backup)

        // Changes after the export are undone by the import.
        withDb { it.insertHr(listOf(HrSample("strap", 3_000, 99))) }
        profile.edit().putLong("date_of_birth", 0L).commit()

        assertEquals(DataBackup.ImportResult.NeedsRestart, DataBackup.importFrom(ctx, backup))
        // The beat of 99 at ts 3_000 was inserted after the export, so it disappears and only the
        // two exported rows remain.
        assertEquals(listOf(61, 62), storedBpm())
        assertEquals(86_400_000L, profile.getLong("date_of_birth", -1))
    }

    @Test
    fun anArchiveWithoutADatabaseFailsAndLeavesDataInPlace() {
        withDb { it.insertHr(listOf(HrSample("strap", 1_000, 70))) }
        val file = File(ctx.cacheDir, "not-a-backup.zip")
        // The archive's only entry is a text file, so there is no database entry to restore.
        ZipOutputStream(file.outputStream()).use { it.putNextEntry(ZipEntry("notes.txt")); it.write("hi".toByteArray()) }

        val result = DataBackup.importFrom(ctx, picked(file))

        assertTrue(result is DataBackup.ImportResult.Failed)
        assertEquals(listOf(70), storedBpm())
    }

    @Test
    fun anotherPlatformsDatabaseRestoresIntoTheCurrentSchema() {
        val foreign = File(ctx.cacheDir, "other.sqlite")
        SQLiteDatabase.openOrCreateDatabase(foreign, null).use { db ->
            db.execSQL("CREATE TABLE grdb_migrations (identifier TEXT NOT NULL PRIMARY KEY)")
            // watchNote has no column in this app's hr_samples, and grdb_migrations is a table
            // this app does not define.
            db.execSQL("CREATE TABLE hr_samples (device_id TEXT NOT NULL, ts INTEGER NOT NULL, bpm INTEGER NOT NULL, watchNote TEXT, PRIMARY KEY (device_id, ts))")
            db.execSQL("INSERT INTO hr_samples VALUES ('strap', 1000, 58, 'resting')")
        }
        val file = File(ctx.cacheDir, "other.zip")
        ZipOutputStream(file.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("noop_whoop.db")); foreign.inputStream().use { it.copyTo(zip) }
        }

        assertEquals(DataBackup.ImportResult.NeedsRestart, DataBackup.importFrom(ctx, picked(file)))

        assertEquals(listOf(58), storedBpm())
        // The field this schema lacks is kept beside the row.
        val note = SQLiteDatabase.openDatabase(ctx.getDatabasePath("noop_whoop.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT watchNote FROM hy_portable_hr_samples", null).use { c -> c.moveToFirst(); c.getString(0) }
        }
        assertEquals("resting", note)
    }
}
