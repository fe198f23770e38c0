// Stand-in for the analytics SDK's snapshot merger (outside library; members called only).
package merge

import state.StateSnapshot
import values.SnapshotValue

class SnapshotMerger {
    fun merge(
        previous: StateSnapshot,
        current: StateSnapshot,
        previousValue: SnapshotValue,
        currentValue: SnapshotValue,
        entry: MutableMap.MutableEntry<*, *>,
    ) {
    }
}
