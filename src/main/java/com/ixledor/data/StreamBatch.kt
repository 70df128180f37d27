package com.ixledor.data

/**
 * One batch of decoded samples of a device, as stored by [WhoopRepository.insert]. The rows of the
 * entity lists are stored under the device id given to insert, whatever id they carry.
 */
data class StreamBatch(
    val hr: List<HrRow> = emptyList(),
    val rr: List<RrRow> = emptyList(),
    val ppgHr: List<PpgHrRow> = emptyList(),
    val ppgWaveform: List<PpgWaveformRow> = emptyList(),
    val v18Aux: List<V18AuxRow> = emptyList(),
    val gravity: List<GravitySample> = emptyList(),
    val steps: List<StepSample> = emptyList(),
    val battery: List<BatterySample> = emptyList(),
    val events: List<EventRow> = emptyList(),
    val spo2: List<Spo2Sample> = emptyList(),
    val skinTemp: List<SkinTempSample> = emptyList(),
    val resp: List<RespSample> = emptyList(),
    val sleepState: List<SleepStateSampleEntity> = emptyList(),
)
