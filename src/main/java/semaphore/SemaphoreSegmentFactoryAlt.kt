/*
 * Behaves the same as SemaphoreSegmentFactory: a function-reference object whose invoke builds a
 * new SemaphoreSegment from the given id and previous segment, with 0 as the third argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE")

package semaphore

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.sync.SemaphoreSegment

object SemaphoreSegmentFactoryAlt : FunctionReferenceImpl(2, Class.forName("kotlinx.coroutines.sync.SemaphoreKt"), "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1), kotlin.jvm.functions.Function2<Long, SemaphoreSegment?, Any?> {
    override fun invoke(p1: Long, p2: SemaphoreSegment?): SemaphoreSegment =
        SemaphoreSegment(p1, p2, 0)
}
