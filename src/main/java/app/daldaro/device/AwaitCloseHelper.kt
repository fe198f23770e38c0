package app.daldaro.device

import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine

// Suspends until the channel is closed, then runs block (also when the wait fails).
suspend fun ProducerScope<*>.awaitClose2(block: () -> Unit) {
    // Only the producer's own coroutine may wait here; a call from any other context throws
    // IllegalStateException.
    check(kotlin.coroutines.coroutineContext[Job] === this) {
        "awaitClose() can only be invoked from the producer context"
    }

    try {
        // A channel takes one invokeOnClose handler, so a second one registered elsewhere makes
        // this call throw.
        suspendCancellableCoroutine<Unit> { cont ->
            invokeOnClose { cont.resume(Unit) }
        }
    } finally {
        block()
    }
}
