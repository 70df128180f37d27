/*
 * Turns one raw heart-rate notification into a parsed reading, logs the first sample once, posts
 * it to the live sink via the handler, then enqueues heart rate, RR intervals and contact.
 */
package com.ixledor.ble

internal class HrSampleTask(
    private val data: ByteArray,
    private val source: StandardHrSource,
) : () -> Unit {
    override fun invoke() {
        // Unparseable data ends the task before any logging, posting or enqueueing.
        val parsed = StandardHeartRate.parse(data) ?: return
        if (!source.loggedFirstHr) {
            source.loggedFirstHr = true
            source.log("HR-strap: receiving data — first sample ${parsed.hr} bpm (rr beats: ${parsed.rr.size})")
        }
        if (SourceCoordinatorPolarDebug(source.ctx)()) source.log("frame ${parsed.hr} bpm rr=${parsed.rr} contact=${parsed.contact}")
        // Live display feed: every sample, including rr=[] ones,
        // marshalled onto the handler's thread through guardedCallback.
        source.handler.post { source.guardedCallback("live-sink", LiveSinkCallback(source, parsed)) }
        source.enqueue(parsed.hr, parsed.rr, parsed.contact)
    }
}
