/*
 * Copies at most limit bytes from one channel to another and returns the number copied. When both
 * channels share a concrete type, the copy is handed to a path for that type. Otherwise a single
 * pooled chunk is reused: each round fills it up to the bytes still allowed, writes it out, and
 * adds the bytes read to the total.
 */
package talnolor

suspend fun copyTo(source: ByteReadChannel, destination: ByteWriteChannel, limit: Long): Long {
    require(source !== destination)
    if (limit == 0L) return 0L
    if (source is ByteBufferChannel && destination is ByteBufferChannel) {
        return destination.F(source, limit)
    }
    if (source is ByteChannelSequentialBase && destination is ByteChannelSequentialBase) {
        return source.copyToSequentialImpl(destination, limit)
    }
    return copyToImpl(source, destination, limit)
}

/**
 * Copies through a pooled buffer and closes [destination] with the failure cause if copying fails.
 */
suspend fun copyToImpl(source: ByteReadChannel, destination: ByteWriteChannel, limit: Long): Long {
    val buffer = ChunkBuffer.Pool.borrow()
    val flushNeeded = !destination.autoFlush
    var copied = 0L
    try {
        while (true) {
            val remaining = limit - copied
            if (remaining == 0L) break
            // Caps each read at the remaining limit, so with capacity 4096 and 100 bytes left, at
            // most 100 bytes are read.
            buffer.resetForWrite(minOf(buffer.capacity.toLong(), remaining).toInt())
            val size = source.readAvailable(buffer)
            if (size == -1) break
            destination.writeFully(buffer)
            copied += size
            // Flushes only when the destination does not flush by itself and the source has
            // nothing buffered, so data already read reaches the reader before the loop may
            // suspend for more.
            if (flushNeeded && source.availableForRead == 0) {
                destination.flush()
            }
        }
        return copied
    } catch (cause: Throwable) {
        destination.close(cause)
        throw cause
    } finally {
        buffer.release(ChunkBuffer.Pool)
    }
}
