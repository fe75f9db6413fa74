/*
 * Lists, deletes and downloads device files. A download hands the data stream to a StreamReader,
 * whose read may throw IOException.
 */
package com.ixtabex.app.flow.device.api2

import com.ixtabex.app.flow.device.api2.model.RemoteFile
import java.io.IOException
import java.io.InputStream

interface RemoteFileService {

    fun downloadFile(file: RemoteFile, streamReader: StreamReader): Boolean

    fun deleteFile(filePath: String): Boolean

    fun listFiles(): List<RemoteFile>

    interface StreamReader {
        @Throws(IOException::class)
        fun read(stream: InputStream): Boolean
    }
}
