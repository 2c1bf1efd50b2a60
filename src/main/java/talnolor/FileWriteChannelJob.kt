package talnolor

import java.io.File
import java.io.RandomAccessFile

class FileWriteChannelJob(private val file: File) {

    /**
     * Copies everything from the channel of [receiver] into [file] and sets the file length to the copied byte count.
     */
    suspend operator fun invoke(receiver: c97) {
        // "rw" mode creates a missing file and keeps the bytes of an existing one.
        val fileChannel = RandomAccessFile(file, "rw")

        fileChannel.use {
            val length = tv9.a(receiver.b_4(), fileChannel.channel, Long.MAX_VALUE)
            // Cuts off any bytes left from a longer earlier file content.
            it.setLength(length)
        }
    }
}
