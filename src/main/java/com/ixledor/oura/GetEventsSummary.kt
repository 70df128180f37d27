package com.ixledor.oura

/** Summary that closes one GetEvents page: events sent and bytes still waiting on the ring. */
data class GetEventsSummary(val eventsReceived: Int, val bytesLeft: Long, val moreData: Boolean)
