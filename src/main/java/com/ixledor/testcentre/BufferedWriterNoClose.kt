package com.ixledor.testcentre

import java.io.OutputStreamWriter
import java.nio.charset.Charset
import java.util.zip.ZipOutputStream

/** Writer whose close() only flushes, so the underlying zip stream stays open. */
internal class BufferedWriterNoClose(
    zip: ZipOutputStream,
    charset: Charset,
) : OutputStreamWriter(zip, charset) {
    /**
     * Only flushes, so a use block can finish one zip entry without closing the archive for later
     * entries.
     */
    override fun close() {
        flush()
    }
}
