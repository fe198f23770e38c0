package relay

import stream.Emitter

class EmitLambda(

    private val block: Emitter

) {

    /**
     * Suspends until the emitter accepts; null values are forwarded unchanged.
     */
    suspend operator fun invoke(value: Any?) {

        block.emit(value)

    }

}
