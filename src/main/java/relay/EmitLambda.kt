package relay

import kotlinx.coroutines.flow.FlowCollector

class EmitLambda(

    private val block: FlowCollector<Any?>

) {

    /**
     * Suspends until the emitter accepts; null values are forwarded unchanged.
     */
    suspend operator fun invoke(value: Any?) {

        block.emit(value)

    }

}
