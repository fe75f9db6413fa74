/*
 * Uploads statistics files one at a time as multipart requests, each tagged with sku, serial
 * number and phone id. Each file whose upload gets a successful response is deleted. Calls use
 * execute, so the calling thread blocks until every request ends.
 */
package com.ixtabex.app.zip

import android.annotation.SuppressLint
import com.ixtabex.app.net.ApiService
import com.ixtabex.app.net.RemoteResult
import com.ixtabex.app.util.AppLogger
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.io.FileNotFoundException
import java.io.Serializable
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

class StatisticsUploader(private val apiService: ApiService) {

    data class DeviceStatistic(val sku: String, val serialNumber: String, val files: List<File>) : Serializable

    @SuppressLint("HardwareIds")
    fun uploadStatistics(phoneId: String, statistics: List<DeviceStatistic>): RemoteResult<Boolean> {
        // The try wraps both loops. One UnknownHostException from any file ends the whole run,
        // including the files of devices not yet reached.
        try {
            for (deviceStatistic in statistics) {
                for (file in deviceStatistic.files) {
                    AppLogger.YKN.debug("Uploading stat file " + file.absoluteFile)
                    if (uploadFile(file, deviceStatistic.sku, deviceStatistic.serialNumber, phoneId)) {
                        file.delete()
                    }
                }
            }
        } catch (exception: UnknownHostException) {
            // No connection: the remaining files stay on disk
        }

        // Whenever this returns, the result is true, even if some uploads failed. Only the files
        // left on disk show what was not sent.
        return RemoteResult(true, null)
    }

    /**
     * Returns true only for a 2xx response. File, timeout, socket and SSL errors are logged and
     * give false, so the caller keeps the file. UnknownHostException is not caught here and
     * reaches uploadStatistics.
     */
    private fun uploadFile(file: File, sku: String, serialNumber: String, phoneId: String): Boolean {
        try {
            val fileForUpload = MultipartBody.Part.createFormData("statisticFile",
                    file.name,
                    RequestBody.create(MediaType.parse("application/zip"), file))
            // sku, phone id and serial number are sent as text/plain parts beside the zip part
            // named statisticFile.
            val call = apiService.uploadStatistic(fileForUpload, sku.toTextBody(), phoneId.toTextBody(), serialNumber.toTextBody())
            val response = call.execute()

            if (response.isSuccessful) {
                AppLogger.YKN.debug("Uploading success")
            } else {
                AppLogger.YKN.error("Uploading stat file " + response.errorBody()?.string())
            }

            return response.isSuccessful
        } catch (fileNotFound: FileNotFoundException) {
            AppLogger.YKN.error("File Not Found Exception: " + file.absolutePath)
            return false
        } catch (stTimeExc: SocketTimeoutException) {
            AppLogger.YKN.error(stTimeExc.localizedMessage)
            return false
        } catch (exc: SocketException) {
            AppLogger.YKN.error(exc.localizedMessage)
            return false
        } catch (ex: SSLException) {
            AppLogger.YKN.error(ex.localizedMessage)
            return false
        }

    }

    private fun String.toTextBody() = RequestBody.create(MediaType.parse("text/plain"), this)

}
