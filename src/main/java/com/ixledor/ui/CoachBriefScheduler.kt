package com.ixledor.ui

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.ixledor.NoopApplication
import com.ixledor.ai.AiCoach
import com.ixledor.ai.AiKeyStore
import com.ixledor.ai.ChatMsg
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.concurrent.TimeUnit

/** Plans the daily coach brief at the time set in [CoachBriefSettings] and writes it on demand. */
object CoachBriefScheduler {
    private const val WORK = "coach-brief"
    private const val PROMPT =
        "Write my brief for today: how recovered I am, how I slept, and one or two concrete suggestions for the day. Keep it short."

    /** Plans the next brief, or cancels it when the coach or the brief is off. */
    fun reschedule(context: Context) {
        val app = context.applicationContext
        val wm = WorkManager.getInstance(app)
        val settings = CoachBriefSettings.from(app)
        if (!NoopPrefs.coachEnabled(app) || !settings.enabled) {
            wm.cancelUniqueWork(WORK)
            return
        }
        wm.enqueueUniqueWork(
            WORK, ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<CoachBriefWorker>()
                .setInitialDelay(delayUntil(LocalDateTime.now(), settings.timeMinutes), TimeUnit.MILLISECONDS)
                .build(),
        )
    }

    /** Milliseconds from [now] to the next [minutes] past midnight. */
    fun delayUntil(now: LocalDateTime, minutes: Int): Long {
        var next = now.toLocalDate().atTime(LocalTime.of(minutes / 60, minutes % 60))
        if (!next.isAfter(now)) next = next.plusDays(1)
        return java.time.Duration.between(now, next).toMillis()
    }

    /** Today's brief from the chosen provider; null without a key or when the call fails. */
    suspend fun generateNow(context: Context): String? {
        val app = context.applicationContext as? NoopApplication ?: return null
        val provider = CoachProviderPrefs.provider(app)
        if (AiKeyStore.read(app, provider) == null) return null
        return runCatching {
            AiCoach(app.repository, AiCoachDeviceIdLambda(app)).chat(
                app, listOf(ChatMsg(role = "user", text = PROMPT)), provider, CoachProviderPrefs.model(app),
                AiKeyStore.readConsent(app), CoachProviderPrefs.customBaseUrl(app), CoachProviderPrefs.customAuthHeader(app),
            ).trim().takeIf { it.isNotEmpty() }
        }.getOrNull()
    }
}

/** Writes the day's brief once, stores it for the coach screen, and plans the next one. */
class CoachBriefWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val settings = CoachBriefSettings.from(applicationContext)
        val today = LocalDate.now().toString()
        if (settings.lastRunDayKey != today) {
            CoachBriefScheduler.generateNow(applicationContext)?.let {
                settings.storedBrief = it
                settings.hasUnconsumedBrief = true
                settings.lastRunDayKey = today
            }
        }
        CoachBriefScheduler.reschedule(applicationContext)
        return Result.success()
    }
}
