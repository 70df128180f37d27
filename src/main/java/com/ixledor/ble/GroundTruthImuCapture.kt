package com.ixledor.ble

import android.content.Context
import com.ixledor.testcentre.ImuSessionFileStore
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The realtime IMU frames that arrive while a ground-truth session records: held as one segment
 * and stored with [ImuSessionFileStore] when the capture stops.
 */
class GroundTruthImuCapture(context: Context) {
    private val store = ImuSessionFileStore(context)
    private val buffer = ByteArrayOutputStream()
    private var startTs = 0L
    private val _status = MutableStateFlow(GroundTruthImuStatus())
    val status: StateFlow<GroundTruthImuStatus> = _status

    /** Starts a segment for [sessionId]; one already running for it goes on. */
    fun start(sessionId: String) {
        if (_status.value.requested && _status.value.sessionId == sessionId) return
        stop()
        buffer.reset()
        startTs = System.currentTimeMillis() / 1000L
        _status.value = GroundTruthImuStatus(sessionId, requested = true, note = "Waiting for packets")
    }

    fun offer(frame: ByteArray) {
        val s = _status.value
        if (!s.requested) return
        buffer.write(frame)
        _status.value = s.copy(packets = s.packets + 1, bytes = s.bytes + frame.size, lastPacketAtMs = System.currentTimeMillis(), note = "Capturing")
    }

    /** Ends the segment, storing what it holds. */
    fun stop() {
        val s = _status.value
        val id = s.sessionId ?: return
        if (!s.requested) return
        if (buffer.size() > 0) store.writeSegment(id, startTs, System.currentTimeMillis() / 1000L, buffer.toByteArray())
        buffer.reset()
        _status.value = s.copy(requested = false, note = "Stopped")
    }

    /** Ends [sessionId]'s capture for good (exported or deleted); another session's goes on. */
    fun finish(sessionId: String) {
        if (_status.value.sessionId != sessionId) return
        stop()
        _status.value = GroundTruthImuStatus()
    }
}
