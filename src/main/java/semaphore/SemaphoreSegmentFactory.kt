/*
 * A singleton function object that presents itself as a reference to createSegment in
 * kotlinx.coroutines' internal semaphore code. Each call builds a new SemaphoreSegment from an id
 * and the previous segment, passing 0 as the third argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE")

package semaphore

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.sync.SemaphoreSegment

object SemaphoreSegmentFactory : FunctionReferenceImpl(2, Class.forName("kotlinx.coroutines.sync.SemaphoreKt"), "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1), Function2<Long, SemaphoreSegment?, Any?> {
    override fun invoke(p1: Long, p2: SemaphoreSegment?): SemaphoreSegment = SemaphoreSegment(p1, p2, 0)
}
