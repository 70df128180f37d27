package com.ixledor.oura

/** One decoded item from the ring: a live push, a history record or a response. */
sealed class OuraEvent {
    data class Hr(val value: OuraHR) : OuraEvent()
    data class Ibi(val value: OuraIBI) : OuraEvent()
    data class Hrv(val value: OuraHRV) : OuraEvent()
    data class Spo2(val value: OuraSpO2) : OuraEvent()
    data class Temp(val value: OuraTemp) : OuraEvent()
    data class SleepPhaseEvent(val value: OuraSleepPhase) : OuraEvent()
    data class Battery(val value: OuraBattery) : OuraEvent()
    data class StateEvent(val value: OuraState) : OuraEvent()
    data class TimeSyncEvent(val value: OuraTimeSync) : OuraEvent()
    data class RtcBeaconEvent(val value: OuraRtcBeacon) : OuraEvent()
    data class TierB(val value: OuraTierBSummary) : OuraEvent()
    data class ActivityInfo(val value: OuraActivityInfo) : OuraEvent()
    data class RealStepsFields(val value: OuraRealStepsFields) : OuraEvent()
    data class SleepPeriodInfo(val value: OuraSleepPeriodInfo) : OuraEvent()
    data class MotionVectorEvent(val value: OuraMotionVector) : OuraEvent()
}

/** Battery level in percent. */
data class OuraBattery(val percent: Int)

/** Activity state and MET level of one minute. */
data class OuraActivityInfo(val ringTimestamp: Long, val state: Int, val met: Double)

/** Raw fields of a step-count record, kept undecoded. */
data class OuraRealStepsFields(val tag: Int, val ringTimestamp: Long, val fields: List<Int>)

/** One motion summary: orientation, seconds in motion, mean axes and the optional intensities. */
data class OuraMotionVector(
    val ringTimestamp: Long,
    val orientation: Int,
    val motionSeconds: Int,
    val avgX: Int,
    val avgY: Int,
    val avgZ: Int,
    val lowIntensity: Int? = null,
    val highIntensity: Int? = null,
)

/** The channel of an SpO2 sample, as [channel] gives it. */
fun OuraSpO2.getChannel(): OuraSpO2Channel = channel
