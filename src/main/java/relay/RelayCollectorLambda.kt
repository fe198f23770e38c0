package relay

import app.async.ContextProvider
import stream.Emitter
import kotlin.jvm.internal.Ref.ObjectRef

class RelayCollectorLambda(

    private val owner: RelayFlow,

    private val block: Emitter

) {

    suspend operator fun invoke(scope: ContextProvider) {

        // A fresh holder per invocation, so separate collections never share the latest value.
        val latestValue = ObjectRef<Any?>()

        owner.flow.collect(RelayCollector(latestValue, scope, owner, block))

    }

}
