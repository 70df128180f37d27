package com.ixledor.ble

import kotlinx.coroutines.flow.FlowCollector

/** Catch handler that drops the error and emits nothing further. */
internal suspend fun FlowCollector<NotifyTick>.skipNotifyTickOnError(error: Throwable) {
}
