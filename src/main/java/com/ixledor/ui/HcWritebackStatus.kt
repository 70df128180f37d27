package com.ixledor.ui

/** Health Connect write result: the outcome [code], when it happened ([atMs])
 * and how many records were [written].
 */
data class HcWritebackStatus(val code: String, val atMs: Long, val written: Int)
