// Stand-ins for the coroutine stream library's relaying flow and its collector (outside library;
// members called only).
package relay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref.ObjectRef

class RelayFlow(@JvmField val flow: Source) {
    interface Source {
        suspend fun collect(collector: RelayCollector)
    }
}

class RelayCollector(latest: ObjectRef<Any?>, scope: CoroutineScope, owner: RelayFlow, downstream: FlowCollector<Any?>)
