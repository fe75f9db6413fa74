/*
 * Carries out remote file operations over the shared network service: folder and file listing,
 * deletion, stopping an operation and downloading a file into a consumer. A download opens the
 * service's input channel, sends the download command and, on an affirmative reply, hands the
 * consumer an InputStream that reads the file in chunks of up to 8192 bytes. The constructor flag
 * picks the stream type. One stream replies ACK after each chunk and END after the last. The other
 * stays silent until the end, then sends END with OK, or END with FAIL on cancel.
 */
package com.ixtabex.app.flow.device.api2.network

import com.ixtabex.app.flow.device.api2.DeviceFileSystem
import com.ixtabex.app.flow.device.api2.NetworkClient
import com.ixtabex.app.flow.device.api2.model.RemoteFile
import com.ixtabex.app.flow.device.api2.model.RemoteFolder
import com.ixtabex.app.util.AppLogger
import java.io.InputStream

class FileTransferClient(
        networkService: NetworkService,
        // true: downloads end with an explicit "END OK" / "END FAIL" instead of per-chunk ACKs
        private val useFinishingStream: Boolean) :  NetworkComponent(networkService), DeviceFileSystem {

    private val logger = AppLogger("FileTransfer")

    override fun deleteFolder(folder: String): Boolean {
        return service.queryBoolean(CommandSource.deleteFolder(folder))
    }

    override fun stopOperation(): Boolean {
        return service.queryBoolean(CommandSource.stopOperation())
    }

    override fun listFolders(): List<RemoteFolder> {
        return service.sendCommandWithRetry(CommandSource.listRoot(), RemoteParsers.folderListParser, false)
    }

    override fun listFiles(folder: RemoteFolder): List<RemoteFile> {
        return service.sendCommandWithRetry(CommandSource.listFolder(folder.name), RemoteParsers.fileListParser, false)
    }

    override fun deleteFile(folder: String, fileName: String): Boolean {
        return service.queryBoolean(CommandSource.deleteFileInFolder(folder, fileName))
    }

    override fun download(file: RemoteFile,
            folder: RemoteFolder,
            listener: DeviceFileSystem.StreamConsumer,
            provider: DeviceFileSystem.CancelCheck): Boolean {
        val command = CommandSource.downloadFileInFolder(folder.name, file.name)
        // Declared outside the try so the finally block can close the channel even when the
        // command or the consumer throws.
        var transferReader: NetworkClient.InputChannel? = null
        var success = false
        try {
            transferReader = service.getInputChannel()
            // The input channel is opened before the download command is sent. A "fail" reply
            // (e.g. no such file) ends the download; otherwise success is what the consumer returns.
            success = service.queryBoolean(command) && listener.consume(openStream(
                    transferReader, file.size, provider, useFinishingStream))
        } catch (e: Exception) {
            // Any exception from the channel, the command or the consumer leaves success false.
            logger.error("transfer exception")
        } finally {
            transferReader?.close()
        }
        return success
    }

    private fun openStream(
            transferReader: NetworkClient.InputChannel,
            remainingBytes: Long,
            cancelProvider: DeviceFileSystem.CancelCheck,
            finishing: Boolean
    ): InputStream {
        return if (finishing) {
            FinishingInputStream(transferReader, remainingBytes, cancelProvider)
        } else {
            AckInputStream(transferReader, remainingBytes, cancelProvider)
        }
    }

    /**
     * Stream for the per-chunk acknowledgement protocol; remainingBytes starts at the file size
     * and counts down as chunks arrive.
     */
    private inner class AckInputStream(
            private val transferReader: NetworkClient.InputChannel,
            private var remainingBytes: Long,
            private val cancelProvider: DeviceFileSystem.CancelCheck
    ) : InputStream() {

        override fun read(): Int {
            throw UnsupportedOperationException("Use only read() with byte[] args")
        }

        /**
         * The buffer must hold at least 8192 bytes, because reads fill up to that offset
         * regardless of buffer.size.
         */
        override fun read(buffer: ByteArray): Int {
            var totalBytes = 0
            // Returns -1 without any network I/O once the file is complete or the download is
            // cancelled; on cancel no further ACK is sent.
            if (remainingBytes == 0L) {
                logger.error("all is loaded. return -1")
                return -1
            } else if (cancelProvider.isCancelled()) {
                logger.error("downloading is canceled. we are not sending a command")
                logger.error("return -1")
                return -1
            }
            // read one chunk of up to 8192 bytes, then acknowledge it
            while (remainingBytes - totalBytes != 0L && totalBytes != 8192) {
                val readBytes = transferReader.read(buffer, totalBytes, 8192 - totalBytes)
                if (readBytes == -1) {
                    // End of input before anything was read in this call ends the stream; after a
                    // partial chunk, the bytes already read are still returned.
                    if (totalBytes == 0) return -1
                    break
                } else {
                    totalBytes += readBytes
                }
            }
            // For a 20000-byte file, successive calls return 8192, 8192 and 3616, sending ACK
            // after each and END after the third; the next call returns -1.
            remainingBytes -= totalBytes
            transferReader.writeLine("ACK\r\n")
            if (remainingBytes == 0L) {
                transferReader.writeLine("END\r\n")
            }
            return totalBytes
        }
    }

    /**
     * Stream for the finishing protocol: no per-chunk replies, only a closing END line once
     * remainingBytes reaches zero or the download is cancelled.
     */
    private inner class FinishingInputStream(
            private val transferReader: NetworkClient.InputChannel,
            private var remainingBytes: Long,
            private val cancelProvider: DeviceFileSystem.CancelCheck
    ) : InputStream() {

        override fun read(): Int {
            throw UnsupportedOperationException("Use only read() with byte[] args")
        }

        override fun read(buffer: ByteArray): Int {
            var totalBytes = 0
            if (remainingBytes == 0L) {
                logger.error("all is loaded. return -1")
                return -1
            } else if (cancelProvider.isCancelled()) {
                logger.error("write END FAIL")
                // On cancel the device is told the transfer failed before the stream reports its
                // end.
                transferReader.writeLine("END\r\nFAIL\n")
                logger.error("return -1")
                return -1
            }
            // read one chunk of up to 8192 bytes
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
            if (remainingBytes == 0L) {
                logger.error("writing END")
                // OK is sent as soon as the last chunk has been read, before the consumer has
                // processed those bytes.
                transferReader.writeLine("END\r\nOK\r")
            }
            return totalBytes
        }
    }
}
