package relay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref.ObjectRef

class RelayCollectorLambda(

    private val owner: RelayFlow,

    private val block: FlowCollector<Any?>

) {

    suspend operator fun invoke(scope: CoroutineScope) {

        // A fresh holder per invocation, so separate collections never share the latest value.
        val latestValue = ObjectRef<Any?>()

        owner.flow.collect(RelayCollector(latestValue, scope, owner, block))

    }

}
