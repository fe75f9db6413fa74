/*
 * Declares the Retrofit endpoints for the firmware cloud and builds the client that serves them.
 * createService connects an OkHttp client with fixed timeouts to Retrofit, using a Gson converter.
 * Callers pass the Call objects it yields to executeSafely, which runs a copy of each call
 * synchronously. Connection failures come back as 404 responses and TLS handshake failures as 504
 * responses, and ErrorParser.getErrorMessage turns those two codes into fixed messages.
 */
package com.ixtabex.app.net

import com.ixtabex.app.flow.firmwares.RequestDevice
import com.ixtabex.app.flow.firmwares.RequestRegisterToken
import com.ixtabex.app.flow.firmwares.ResponseFirmware
import com.ixtabex.app.flow.firmwares.ResponseRegisterToken
import com.ixtabex.app.flow.firmwares.ResponseRemoteDevice
import com.ixtabex.app.util.AppLogger
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url
import java.io.FileNotFoundException
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException

/**
 * Paths are resolved against the base URL, https://firmware-hub.example unless the system property
 * ixtabex.cloud.url names another; the internet check reads ixtabex.check.url the same way.
 */
interface ApiService {

    /**
     * Sends every device in one JSON array body and reads the reply as a list of firmware entries.
     */
    @POST("/api/v1/firmware/list")
    fun getFirmwaresNew(@Body devices: List<RequestDevice>) : Call<List<ResponseFirmware>>

    @POST("/api/v1/device/add")
    fun uploadToken(@Body request: RequestRegisterToken): Call<ResponseRegisterToken>

    /**
     * A multipart upload made of the statistic file plus three text parts named sku, token and
     * serialNumber; the caller builds each RequestBody.
     */
    @Multipart
    @POST("/api/v1/device/statistic/upload")
    fun uploadStatistic(@Part file: MultipartBody.Part,
                        @Part("sku") sku: RequestBody,
                        @Part("token") token: RequestBody,
                        @Part("serialNumber") serialNumber: RequestBody): Call<JSONObject>

    @GET("/api/v2/device/list")
    fun getDevices(@Query("offsetTimestamp") offsetTimestamp: Int) : Call<List<ResponseRemoteDevice>>

    @GET
    fun checkConnection(@Url url: String = System.getProperty("ixtabex.check.url", "http://google.com")): Call<Void>

    companion object ApiServiceFactory {
        // Builds a new client on each call, and the base URL property is read at that moment, so
        // changing the property later affects only services created afterwards.
        fun createService(): ApiService {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            val httpClient = OkHttpClient.Builder()
            // When these limits run out, OkHttp throws SocketTimeoutException, which executeSafely
            // turns into a 404 response.
            httpClient.connectTimeout(10, TimeUnit.SECONDS)
            httpClient.readTimeout(15, TimeUnit.SECONDS)
            val baseUrl = System.getProperty("ixtabex.cloud.url", "https://firmware-hub.example")
            AppLogger.YKN.debug("Base URL is: $baseUrl")
            val client = httpClient.build()
            val retrofit = Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl)
                    .client(client)
                    .build()
            return retrofit.create(ApiService::class.java)
        }

        // Network failures are turned into error responses instead of being thrown
        @Throws(IOException::class)
        fun <T> executeSafely(call: Call<T>) : Response<T> {
            // clone() makes a fresh copy because a Retrofit Call can run only once, so the passed
            // call stays unused and can be passed again. Other IOExceptions reach the caller, and
            // an HTTP error status from the server comes back as an unsuccessful Response.
            return try { call.clone().execute() }
                catch (exc: SocketException) { Response.error(404, ResponseBody.create(MediaType.parse(""), "")) }
                catch (exc: SocketTimeoutException) { Response.error(404, ResponseBody.create(MediaType.parse(""), "")) }
                catch (exc: UnknownHostException) { Response.error(404, ResponseBody.create(MediaType.parse(""), "")) }
                catch (exc: FileNotFoundException) { AppLogger("CRASH").error("FileNotFoundException, ${exc.localizedMessage}"); Response.error(404, ResponseBody.create(MediaType.parse(""), "")) }
                catch (e: SSLHandshakeException) { AppLogger("CRASH").error("SSLHandshakeException"); Response.error(504, ResponseBody.create(MediaType.parse("server.error"), "")) }
        }
    }
}
