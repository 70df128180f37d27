/*
 * Saves coach advice as a journal entry for the given day. Any failure is swallowed, including a
 * null day, and then nothing is saved.
 */
package com.ixledor.ui

import android.app.Application
import com.ixledor.data.JournalEntry
import com.ixledor.data.WhoopDatabase
import com.ixledor.data.WhoopRepository

internal suspend fun saveAdviceToJournal(app: Application, day: String?, text: String) {
    runCatching {
        val dao = WhoopDatabase.get(app.applicationContext)
        WhoopRepository(dao).upsertJournal(
            listOf(JournalEntry(JOURNAL_DEVICE_ID, day!!, "Coach advice", true, text)))
    }
}
