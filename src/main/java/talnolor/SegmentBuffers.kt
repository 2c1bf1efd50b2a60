/*
 * Extension helpers for chunked byte input and output. On the input side, they find a readable
 * chunk, step to the next chunk, and after a read either move past an emptied chunk, reclaim the
 * next chunk's start gap, or sync the head position. The output helper finishes the current head
 * before preparing one with room for at least the requested size. The ChunkInput itself may be
 * passed as current; this is checked by reference identity and handled separately.
 */
package talnolor

@JvmField
val EmptyByteArray = ByteArray(0)

fun ChunkInput.peekSegment(atLeastSize: Int): Chunk? = prepareReadLoop(atLeastSize, headChunk())

fun ChunkInput.nextOrNull(current: Chunk): Chunk? =
    if (current === (this as Any)) {
        // When current is this input, it is returned as the chunk unless the head is fully read
        // and the tail is 0, in which case null means no bytes are left.
        if (headPosition == headEndExclusive && tailRemaining == 0L) null else this as Any as Chunk
    } else {
        ensureNext(current)
    }

fun ChunkOutput.prepareSegment(atLeastSize: Int, current: Chunk?): Chunk? {
    // afterHeadWrite runs only when a chunk was already handed out, so a first call with null just
    // prepares a head.
    if (current != null) {
        afterHeadWrite()
    }

    return prepareWriteHead(atLeastSize)
}

fun ChunkInput.compact(current: Chunk) {
    if (current === (this as Any)) return
    when {
        // current has nothing left to read, so ensureNext moves on to the following chunk.
        current.writePosition <= current.readPosition -> {
            ensureNext(current)
        }
        current.capacity - current.limit < 8 -> {
            // The end gap is too small: move the unread bytes in front of the next chunk
            val next = current.nextChunk() ?: run {
                fixGapAfterReadFallback(current)
                return
            }
            // Example: capacity 100, limit 95 and 10 unread bytes give a written range of 3, so
            // effectiveSize is 3; with only 2 unread bytes, effectiveSize is 2.
            val currentSize = current.writePosition - current.readPosition
            val currentWrittenRange = 8 - (current.capacity - current.limit)
            val effectiveSize = minOf(currentSize, currentWrittenRange)
            // When the next chunk's start gap is smaller than effectiveSize, or there is no next
            // chunk, fixGapAfterReadFallback handles current instead.
            if (next.startGap < effectiveSize) {
                fixGapAfterReadFallback(current)
                return
            }
            next.releaseStartGap(next.readPosition - effectiveSize)
            // With leftover bytes, current stays the head, its limit grows to capacity and the
            // tail count grows by effectiveSize; otherwise next becomes the head and current is
            // unlinked and returned to the pool.
            if (currentSize > effectiveSize) {
                current.limit = current.capacity
                headEndExclusive = current.writePosition
                updateTailRemaining(tailRemaining + effectiveSize)
            } else {
                replaceHead(next)
                updateTailRemaining(tailRemaining - (next.writePosition - next.readPosition - effectiveSize))
                current.cleanNext()
                current.release(pool)
            }
        }
        else -> {
            // There is enough room at the end, so only the head read position is synced.
            headPosition = current.readPosition
        }
    }
}
