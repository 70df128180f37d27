package com.ixledor.testcentre

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Choreographer
import android.view.Display
import com.ixledor.analytics.DataVolume

/**
 * Display test mode: counts drawn frames on the main thread's Choreographer and reports, once a
 * second, the frame rate, the janky frames (a gap over 1.5 refresh periods) and the worst gap.
 * start and stop run on the main thread.
 */
object DisplayPerformanceMonitor {
    /** Read by [emitDataVolume], so a report can tie frame times to the amount of data shown. */
    var dataVolumeProvider: (suspend () -> DataVolume)? = null

    private var listener: ((String) -> Unit)? = null
    private var periodNs = 1_000_000_000L / 60
    private var windowStartNs = 0L
    private var lastFrameNs = 0L
    private var frames = 0
    private var janky = 0
    private var worstNs = 0L

    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            val out = listener ?: return
            if (lastFrameNs == 0L) {
                windowStartNs = frameTimeNanos
            } else {
                val gap = frameTimeNanos - lastFrameNs
                frames++
                if (gap * 2 > periodNs * 3) janky++
                if (gap > worstNs) worstNs = gap
            }
            lastFrameNs = frameTimeNanos
            val windowNs = frameTimeNanos - windowStartNs
            if (windowNs >= 1_000_000_000L) {
                out(
                    "frames: " + Math.round(frames * 1e9 / windowNs) + " fps, " + janky + " janky, worst " +
                        worstNs / 1_000_000 + " ms",
                )
                windowStartNs = frameTimeNanos
                frames = 0
                janky = 0
                worstNs = 0L
            }
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    fun start(context: Context, listener: (String) -> Unit) {
        stop()
        val display = context.getSystemService(DisplayManager::class.java)?.getDisplay(Display.DEFAULT_DISPLAY)
        val hz = display?.refreshRate?.takeIf { it > 0f } ?: 60f
        periodNs = (1e9 / hz).toLong()
        this.listener = listener
        listener("display monitor started, refresh " + Math.round(hz) + " Hz")
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    fun stop() {
        val out = listener ?: return
        Choreographer.getInstance().removeFrameCallback(frameCallback)
        listener = null
        dataVolumeProvider = null
        lastFrameNs = 0L
        frames = 0
        janky = 0
        worstNs = 0L
        out("display monitor stopped")
    }

    /** Logs one line with the current data volume; does nothing while stopped. */
    suspend fun emitDataVolume() {
        val provider = dataVolumeProvider ?: return
        val volume = provider()
        listener?.invoke(
            "data volume: " + volume.dbRows + " rows, " + volume.importedDays + " imported days, " +
                volume.workouts + " workouts, last render " + (volume.lastRenderRows?.toString() ?: "-") + " rows",
        )
    }
}
