package com.ixledor.push

import android.content.Context
import com.ixledor.BuildConfig
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Carries out push runs: starts the run on the server, sends each day of its range with the
 * streams the server accepts, completes it, and then moves the export pointer on. A run that stops
 * halfway is kept pending and continues under the same server operation.
 */
object PushExportCoordinator {
    enum class Outcome { DONE, RETRY, FAILED }

    /** The "export now" action: a run over everything not yet pushed. */
    fun exportNow(context: Context, settings: SelfHostedPushSettings) {
        if (settings.snapshot().ready) SelfHostedPushScheduler.enqueueManualCatchUp(context)
    }

    suspend fun run(context: Context, runId: String?, manual: Boolean): Outcome = withContext(Dispatchers.IO) {
        val settings = SelfHostedPushSettings.from(context)
        val store = PushPendingRunStore(context)
        if (runId == null) {
            // The periodic work pushes only while switched on; a manual run only needs a destination.
            if (!manual && !settings.enabled) return@withContext Outcome.DONE
            val plan = settings.prepareManualSession() as? SelfHostedPushSettings.PreparationResult.StorePending
                ?: return@withContext finish(settings, Outcome.FAILED)
            store.store(
                PendingPushRun(
                    runId = plan.runId,
                    destinationFingerprint = settings.destinationFingerprint().orEmpty(),
                    operationId = null,
                    reservationId = null,
                    startSentAtEpochMs = plan.now,
                    rangeStartDayInclusive = plan.rangeStart,
                    rangeEndDayInclusive = plan.rangeEnd,
                    createdAtEpochMillis = plan.now,
                ),
                plan.pointer,
            )
        }
        val (stored, pointer) = store.load() ?: return@withContext finish(settings, Outcome.DONE)
        if (runId != null && stored.runId != runId) return@withContext finish(settings, Outcome.DONE)
        val endpoint = settings.currentReadiness(PushExportReadiness.SystemState.empty, BuildConfig.DEBUG).endpoint
        val token = settings.token()
        if (endpoint == null || token == null || stored.destinationFingerprint != settings.destinationFingerprint()) {
            store.clear()
            return@withContext finish(settings, Outcome.FAILED)
        }
        var pending = stored
        settings.runState = if (pending.operationId != null) {
            SelfHostedPushSettings.RunState.CONTINUING
        } else {
            SelfHostedPushSettings.RunState.RUNNING
        }
        val api = SelfHostedPhoneApi(endpoint, token)
        val operationId = pending.operationId ?: run {
            val ticket = when (val started = api.startRun(pending.runId, pending.rangeStartDayInclusive, pending.rangeEndDayInclusive)) {
                is SelfHostedPhoneApi.Result.Available -> started.value.body
                else -> return@withContext failed(settings, store, started)
            }
            pending = pending.copy(
                operationId = ticket.operationId,
                reservationId = ticket.reservationId,
                startSentAtEpochMs = System.currentTimeMillis(),
            )
            store.store(pending, pointer)
            ticket.operationId
        }
        val streams = settings.snapshot().supportedStreams ?: PushCapabilities.ALL.wireNames
        var day = LocalDate.parse(pending.rangeStartDayInclusive)
        val last = LocalDate.parse(pending.rangeEndDayInclusive)
        while (!day.isAfter(last)) {
            val sent = api.putDay(operationId, day.toString(), PushDayPayload.build(context, day, streams))
            if (sent !is SelfHostedPhoneApi.Result.Available) return@withContext failed(settings, store, sent)
            day = day.plusDays(1)
        }
        val completed = api.completeRun(operationId, pending.reservationId)
        if (completed !is SelfHostedPhoneApi.Result.Available) return@withContext failed(settings, store, completed)
        // The last day of the range is still open (today), so the next run sends it again.
        settings.advancePointer(pending.destinationFingerprint, pointer, last.minusDays(1).toString())
        store.clear()
        finish(settings, Outcome.DONE)
    }

    /** Retries what may pass later, keeping the run pending; drops the run otherwise. */
    private fun failed(
        settings: SelfHostedPushSettings,
        store: PushPendingRunStore,
        result: SelfHostedPhoneApi.Result<*>,
    ): Outcome {
        val retry = when (result) {
            is SelfHostedPhoneApi.Result.Conflict -> true
            is SelfHostedPhoneApi.Result.Failed -> result.failure.retryable
            else -> false
        }
        if (!retry) store.clear()
        return finish(settings, if (retry) Outcome.RETRY else Outcome.FAILED)
    }

    private fun finish(settings: SelfHostedPushSettings, outcome: Outcome): Outcome {
        settings.runState = when (outcome) {
            Outcome.DONE -> SelfHostedPushSettings.RunState.SUCCEEDED
            Outcome.RETRY -> SelfHostedPushSettings.RunState.RETRYING
            Outcome.FAILED -> SelfHostedPushSettings.RunState.FAILED
        }
        return outcome
    }
}
