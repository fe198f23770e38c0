/*
 * Suspends while collecting the flow, passing each emitted value to a SnapshotFlowCollector built
 * with 0 and the snapshot.
 */
package replay.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import state.Snapshot

class SnapshotCollector(
    private val flow: Flow<Any?>,
    private val snapshot: Snapshot,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(SnapshotFlowCollector(0, snapshot))
    }
}
