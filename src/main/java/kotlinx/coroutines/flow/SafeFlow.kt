/*
 * One Flow class whose collect picks one of three collection paths from the integer in
 * `$r8$classId`. Each path reads the untyped block field as a different type. Id 0 runs block as
 * an emitting lambda on the receiver. Id 1 treats block as an array of flows and combines their
 * values. Any other id hands collection to block's own collect, through a wrapping collector.
 */
package kotlinx.coroutines.flow

import androidx.work.impl.constraints.`WorkConstraintsTracker$track$$inlined$combine$1$2`
import androidx.work.impl.constraints.`WorkConstraintsTracker$track$$inlined$combine$1$3`
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.flow.internal.combineInternal
import kotlin.coroutines.coroutineContext

class SafeFlow(
        @JvmField val `$r8$classId`: Int,
        @JvmField val block: Any
) : Flow<Any?> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // The id selects which of the merged flow implementations this instance runs
        when (`$r8$classId`) {
            0 -> {
                // The block emits through a SafeCollector bound to the collecting context
                val safeCollector = SafeCollector(collector, coroutineContext)
                try {
                    (block as suspend FlowCollector<Any?>.() -> Unit).invoke(safeCollector)
                } finally {
                    // Because this runs in finally, releaseIntercepted is called even when the
                    // block throws or is cancelled.
                    safeCollector.releaseIntercepted()
                }
            }
            1 -> {
                // If the id does not match the block's real type, this cast throws
                // ClassCastException.
                val flows = block as Array<Flow<Any?>>
                collector.combineInternal(
                        flows,
                        `WorkConstraintsTracker$track$$inlined$combine$1$2`(0, flows) as () -> Array<Any?>?,
                        `WorkConstraintsTracker$track$$inlined$combine$1$3`(3, null) as suspend FlowCollector<Any?>.(Array<Any?>) -> Unit
                )
            }
            else -> {
                (block as `FlowKt__ErrorsKt$retryWhen$$inlined$unsafeFlow$1`).collect(
                        `FlowKt__ReduceKt$first$$inlined$collectWhile$1`(1, collector)
                )
            }
        }
    }

}
