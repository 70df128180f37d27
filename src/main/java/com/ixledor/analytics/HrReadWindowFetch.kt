/*
 * Suspending fetcher that reads one device's HR samples from the repository between from and to,
 * each read limited by StreamReadCap.HR.
 */
package com.ixledor.analytics

import com.ixledor.data.HrSample
import com.ixledor.data.WhoopRepository

internal class HrReadWindowFetch(private val repository: WhoopRepository) : suspend (String, Long, Long) -> List<HrSample> { override suspend fun invoke(deviceId: String, from: Long, to: Long): List<HrSample> = repository.hrSamplesForDevice(deviceId, from, to, StreamReadCap.HR) }
