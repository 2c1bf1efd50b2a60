/*
 * Creates each new SemaphoreSegment from an id and its previous segment, with the third argument
 * starting at 0.
 */
package talnolor

object SemaphoreSegmentFactory : (Long, SemaphoreSegment?) -> SemaphoreSegment {
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        return SemaphoreSegment(id, prev, 0)
    }
}
