package com.ixledor.oura

/**
 * The ring's protocol state machine, free of BLE: [advance] takes an [OuraTransition] and returns
 * the commands to write; [handleSecureFrame] and [ingest] classify and decode what the ring sends.
 * It also keeps the time anchor that maps ring timestamps (seconds) to UTC.
 *
 * [keyLoader] gives the ring's per-install key (null when none is stored).
 */
class OuraDriver(
    private val keyLoader: () -> IntArray?,
    private val nowSeconds: () -> Long = { System.currentTimeMillis() / 1000 },
) {
    /** How a secure-session frame is to be handled. */
    sealed class SecureRouting {
        class Nonce(val nonce: IntArray) : SecureRouting()
        data class AuthStatus(val status: OuraAuthStatus) : SecureRouting()
        object EnableAck : SecureRouting()
        data class FeatureStatus(val value: OuraFeatureStatus) : SecureRouting()
        class LiveHRPush(val body: IntArray) : SecureRouting()
        object Unhandled : SecureRouting()
    }

    var phase: OuraDriverPhase = OuraDriverPhase.Idle
        private set

    /** A new key to install on the ring before authenticating with it (adopt). */
    var pendingInstallKey: IntArray? = null

    /** `(ringTimestamp, unixSeconds)` of the last accepted time anchor. */
    var anchor: Pair<Long, Long>? = null
        private set

    /** Ring timestamp the next history page starts from: just after the newest record seen. */
    var historyCursor: Long = 0L
        private set

    private var pendingSyncUnix: Long? = null

    fun advance(t: OuraTransition): List<OuraCommand> = when (t) {
        OuraTransition.Ready -> {
            val install = pendingInstallKey
            when {
                install != null -> {
                    phase = OuraDriverPhase.InstallingKey
                    listOf(OuraDangerousCommands.installKey(install), getNonce())
                }
                keyLoader() == null -> { phase = OuraDriverPhase.NeedsKeyInstall; emptyList() }
                else -> { phase = OuraDriverPhase.Authenticating; listOf(getNonce()) }
            }
        }
        is OuraTransition.NonceReceived -> {
            val key = pendingInstallKey ?: keyLoader()
            when {
                phase != OuraDriverPhase.Authenticating && phase != OuraDriverPhase.InstallingKey -> emptyList()
                key == null -> { phase = OuraDriverPhase.NeedsKeyInstall; emptyList() }
                else -> try {
                    val cmd = OuraCommand("authenticate", OuraAuth.authenticateCommand(t.nonce, key))
                    phase = OuraDriverPhase.Authenticating
                    listOf(cmd)
                } catch (e: OuraAuthException) {
                    phase = OuraDriverPhase.AuthFailed(OuraAuthStatus.UNKNOWN)
                    emptyList()
                }
            }
        }
        is OuraTransition.AuthCompleted -> {
            if (t.status == OuraAuthStatus.SUCCESS) {
                pendingInstallKey = null
                phase = OuraDriverPhase.EnablingLiveHR
                listOf(syncTime(), enableLiveHr(), battery())
            } else {
                phase = OuraDriverPhase.AuthFailed(t.status)
                emptyList()
            }
        }
        OuraTransition.EnableAckReceived -> {
            if (phase == OuraDriverPhase.EnablingLiveHR) phase = OuraDriverPhase.Streaming
            emptyList()
        }
        is OuraTransition.StartHistoryFetch -> {
            phase = OuraDriverPhase.FetchingHistory
            listOf(getEvents(t.cursor))
        }
        is OuraTransition.HistoryCursorAdvanced -> {
            if (t.moreData) listOf(getEvents(t.cursor)) else { phase = OuraDriverPhase.Streaming; emptyList() }
        }
    }

    /** The transition that a GetEvents [summary] calls for: the next page from [historyCursor]. */
    fun historyAdvance(summary: GetEventsSummary): OuraTransition.HistoryCursorAdvanced =
        OuraTransition.HistoryCursorAdvanced(historyCursor, summary.moreData)

    fun handleSecureFrame(frame: OuraSecureFrame): SecureRouting {
        val b = frame.subBody
        return when (frame.subop) {
            OuraAuth.NONCE -> SecureRouting.Nonce(b)
            OuraAuth.AUTH_STATUS -> if (b.isEmpty()) SecureRouting.Unhandled else SecureRouting.AuthStatus(OuraAuthStatus.fromCode(b[0]))
            ENABLE_ACK -> SecureRouting.EnableAck
            FEATURE_STATUS -> if (b.size < 5) SecureRouting.Unhandled else
                SecureRouting.FeatureStatus(OuraFeatureStatus(b[0], b[1], b[2], b[3], b[4]))
            LIVE_HR -> SecureRouting.LiveHRPush(b)
            else -> SecureRouting.Unhandled
        }
    }

    /** A live HR push: u32 ring timestamp, u8 bpm, u16 IBI ms. */
    fun ingestLiveHRPush(body: IntArray): List<OuraEvent> {
        if (body.size < 7) return emptyList()
        val rt = (0 until 4).fold(0L) { acc, k -> acc or ((body[k] and 0xff).toLong() shl (8 * k)) }
        return listOf(OuraEvent.Hr(OuraHR(rt, body[4] and 0xff, (body[5] and 0xff) or ((body[6] and 0xff) shl 8))))
    }

    /**
     * Events of one outer frame: a battery response, a sync-time response (which sets the anchor)
     * or a data record. A plausible time-sync record moves the anchor too. Secure frames and
     * GetEvents summaries carry no events ([handleSecureFrame], [historyAdvance] take them).
     */
    fun ingest(frame: OuraOuterFrame): List<OuraEvent> = when (frame.op) {
        OuraFraming.batteryResponseOp ->
            if (frame.body.isEmpty()) emptyList() else listOf(OuraEvent.Battery(OuraBattery(frame.body[0] and 0xff)))
        OuraFraming.syncTimeResponseOp -> {
            val r = OuraFraming.parseSyncTimeResponse(frame.body)
            val sent = pendingSyncUnix
            if (r != null && r.status == 0 && sent != null) setAnchor(r.deviceTimestamp, sent)
            pendingSyncUnix = null
            emptyList()
        }
        OuraFraming.getEventsResponseOp, OuraFraming.secureSessionOp -> emptyList()
        else -> {
            val r = OuraFraming.parseRecord(intArrayOf(frame.op, frame.body.size) + frame.body)
            if (r == null) emptyList() else {
                historyCursor = maxOf(historyCursor, r.ringTimestamp + 1)
                OuraDecoders.decode(r).onEach { e ->
                    if (e is OuraEvent.TimeSyncEvent && isPlausibleAnchorEpoch(e.value.epochMs))
                        setAnchor(e.value.ringTimestamp, e.value.epochMs / 1000)
                }
            }
        }
    }

    fun setAnchor(ringTimestamp: Long, unixSeconds: Long) {
        anchor = ringTimestamp to unixSeconds
    }

    /** UTC seconds of a ring timestamp, or null before any anchor. */
    fun unixSeconds(ringTimestamp: Long): Long? = anchor?.let { (rt, s) -> s + (ringTimestamp - rt) }

    /** True for a time inside 2020–2035, given in seconds or in milliseconds. */
    fun isPlausibleAnchorEpoch(epoch: Long): Boolean {
        val s = if (epoch >= 100_000_000_000L) epoch / 1000 else epoch
        return s in 1_577_836_800L until 2_051_222_400L
    }

    fun getNonce() = OuraCommand("get_nonce", OuraAuth.getNonceCommand())

    fun getEvents(cursor: Long) = OuraCommand("get_events", intArrayOf(GET_EVENTS, 4) + u32(cursor))

    fun battery() = OuraCommand("battery", intArrayOf(BATTERY, 0))

    fun syncTime(): OuraCommand {
        val now = nowSeconds()
        pendingSyncUnix = now
        return OuraCommand("sync_time", intArrayOf(SYNC_TIME, 4) + u32(now))
    }

    private fun enableLiveHr() =
        OuraCommand("enable_live_hr", intArrayOf(OuraFraming.secureSessionOp, 3, FEATURE_ENABLE, FEATURE_LIVE_HR, 1))

    private fun u32(v: Long) = IntArray(4) { ((v shr (8 * it)) and 0xff).toInt() }

    companion object {
        // Requests; each response op is the request op + 1 (see OuraFraming).
        const val BATTERY = 0x0c
        const val GET_EVENTS = 0x10
        const val SYNC_TIME = 0x12

        // Secure-session sub-ops beyond authentication (see OuraAuth).
        const val FEATURE_ENABLE = 0x06
        const val ENABLE_ACK = 0x07
        const val FEATURE_STATUS = 0x08
        const val LIVE_HR = 0x09
        const val FEATURE_LIVE_HR = 0x01
    }
}
