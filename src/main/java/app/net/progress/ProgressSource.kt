/*
 * Forwards reads to the delegate and keeps a running total of the bytes read in bytesRead.
 */
package app.net.progress

import okio.Buffer
import okio.ForwardingSource
import okio.Source

class ProgressSource(source: Source?, delegate: Source?) :
    ForwardingSource(delegate) {
    var bytesRead: Long = 0

    override fun read(sink: Buffer, byteCount: Long): Long {
        val read = super.read(sink, byteCount)
        // A return of -1 marks end of stream and is not counted; reads of 8192 and then 100 bytes
        // give a total of 8292.
        if (read != -1L) {
            bytesRead += read
        }
        return read
    }
}
