/*
 * Lists, downloads and deletes files through the network service, listing the root with a
 * statistics-specific parser. A download opens the service's input channel first and then sends
 * the download command. It then passes the reader a stream that reads up to 8192 bytes per call,
 * answering ACK after each chunk and END after the last.
 */
package com.ixtabex.app.flow.device.api2.network

import com.ixtabex.app.flow.device.api2.NetworkClient
import com.ixtabex.app.flow.device.api2.RemoteFileService
import com.ixtabex.app.flow.device.api2.model.RemoteFile
import java.io.InputStream

internal class StatisticFileClient(networkService: NetworkService)
    : NetworkComponent(networkService), RemoteFileService {

    override fun listFiles(): List<RemoteFile> {
        return service.sendCommandWithRetry(CommandSource.listFolder(""), RemoteParsers.sttFileListParser, false)
    }

    override fun downloadFile(remoteFile: RemoteFile,
                              listener: RemoteFileService.StreamReader): Boolean {
        val command = CommandSource.downloadFile(remoteFile.name)
        var transferReader: NetworkClient.InputChannel? = null
        var success = false
        try {
            transferReader = service.getInputChannel()
            // Success depends only on the reader's return value, not on this reply.
            service.queryBoolean(command)
            success = listener.read(ChunkInputStream(transferReader, remoteFile.size))
        } catch (e: Exception) {
            // a failed transfer is reported as false
        } finally {
            transferReader?.close()
        }
        return success
    }

    override fun deleteFile(fileName: String): Boolean {
        return service.queryBoolean(CommandSource.deleteFile(fileName))
    }

    /**
     * This stream has no cancel check, unlike the streams in FileTransferClient, so it ends early
     * only when the channel reaches end of input.
     */
    private inner class ChunkInputStream(
            private val transferReader: NetworkClient.InputChannel,
            private var remainingBytes: Long
    ) : InputStream() {

        override fun read(): Int {
            throw UnsupportedOperationException("Use only read() with byte[] args")
        }

        /**
         * The buffer needs room for 8192 bytes. A 100-byte file gives one call returning 100,
         * followed by ACK and END; the next call returns -1 without touching the channel.
         */
        override fun read(buffer: ByteArray): Int {
            var totalBytes = 0
            if (remainingBytes == 0L) {
                return -1
            }
            // read one chunk of up to 8192 bytes, then acknowledge it
            while (remainingBytes - totalBytes != 0L && totalBytes != 8192) {
                val readBytes = transferReader.read(buffer, totalBytes, 8192 - totalBytes)
                if (readBytes == -1) {
                    if (totalBytes == 0) return -1
                    break
                } else {
                    totalBytes += readBytes
                }
            }
            remainingBytes -= totalBytes
            transferReader.writeLine("ACK\r\n")
            if (remainingBytes == 0L) {
                transferReader.writeLine("END\r\n")
            }
            return totalBytes
        }
    }
}
