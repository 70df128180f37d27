package com.ixledor.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

// Combines the given flows and emits all of their sessions as one list.
class WhoopRepositoryEditedSleepSessionsFlow(private val flowArray: Array<out Flow<List<SleepSession>>>) : Flow<List<SleepSession>> {
    override suspend fun collect(collector: FlowCollector<List<SleepSession>>) {
        // Emits nothing until every flow has emitted once; after that, any update re-emits all
        // sessions flattened in array order.
        collector.emitAll(combine(*flowArray) { lists -> lists.flatMap { it } })
    }
}
