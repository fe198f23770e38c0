// Stand-in for the analytics SDK's snapshot flow collector (outside library; members called only).
package replay.coroutine

import kotlinx.coroutines.flow.FlowCollector
import state.Snapshot

class SnapshotFlowCollector(kind: Int, snapshot: Snapshot) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
    }
}
