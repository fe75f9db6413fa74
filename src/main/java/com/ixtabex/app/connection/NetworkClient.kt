/*
 * Connects to one device at a fixed IP through the NetworkClient2 interface, built through the
 * companion's create. Commands go over one persistent TCP socket on port 5006, opened on first
 * use, and only the second line of each two-line reply is returned. Each transfer channel opens
 * its own socket on port 5005, and only one channel is held at a time. Asynchronous messages
 * arrive as UDP datagrams on the socket created by getCode, read by a thread that setListener
 * starts, so getCode must come first. Every I/O failure ends in handleFailure, which disposes the
 * client once and tells the weakly held DisposeListener.
 */
package com.ixtabex.app.connection

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import com.ixtabex.app.flow.device.api2.NetworkClient as NetworkClient2
import com.ixtabex.app.flow.device.api2.NetworkClient.InputChannel
import com.ixtabex.app.flow.device.api2.NetworkClient.MessageListener
import com.ixtabex.app.flow.device.api2.NetworkClient.OutputChannel
import com.ixtabex.app.flow.device.api2.NetworkClient.StreamHandle
import com.ixtabex.app.util.AppLogger
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.lang.ref.WeakReference
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.Socket
import javax.net.SocketFactory

class NetworkClient {

   private class SocketClient constructor (private val deviceIp: String, context: Context) : NetworkClient2 {
      // bind sockets to the Wi-Fi network when one is available
      private val socketFactory: SocketFactory =
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This runs once at construction, so a Wi-Fi network that appears later is not used;
            // networks with no info are skipped, and the default factory is used when no Wi-Fi
            // network is found.
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.allNetworks
                    .firstOrNull { connectivityManager.getNetworkInfo(it)?.type == ConnectivityManager.TYPE_WIFI }?.socketFactory
                    ?: SocketFactory.getDefault()
         } else {
            SocketFactory.getDefault()
         }


      /**
       * Set only by close; afterwards syncCommand returns null without sending and handleFailure
       * does nothing.
       */
      private var disposed = false
      private var listener: MessageListener? = null
      private var transfer: StreamHandle? = null
      private var commandSocket: Socket? = null
      /**
       * Counts reply lines the device has sent on the command socket that have not been read yet;
       * it stays above zero when a read fails partway.
       */
      private var owedLines = 0
      private var datagramSocket: DatagramSocket? = null
      private var thread: Thread? = null
      override fun request(command: String, doOnFail: Boolean): String? {
         return syncCommand(command, doOnFail)
      }

      /**
       * Binds a new datagram socket to a free local port and returns that port; ReceiveLoop reads
       * from this socket, and if it is still null the loop ends at once.
       */
      override fun getCode() =
         DatagramSocket().let {
            datagramSocket = it
            it.localPort
         }

      private var listenerRef: WeakReference<DisposeListener>? = null
      /**
       * Closing the previous transfer also clears the field before apply stores the new one;
       * creating the writer connects immediately and can throw.
       */
      override fun getOutputChannel(): OutputChannel {
         transfer?.close()
         val output = TransferWriter().apply { transfer = this }
         return output
      }

      override fun getInputChannel(): InputChannel {
         transfer?.close()
         return TransferReader().apply { transfer = this }
      }


      /**
       * Held weakly, so once the listener is collected, failures notify nobody.
       */
      fun setDisposeListener(listener: DisposeListener) {
         listenerRef = WeakReference(listener)
      }

      private fun startListening(listener: MessageListener) {
         // Only the first listener is kept, and the receive thread starts once; later calls are
         // ignored.
         if (this.listener == null) {
            this.listener = listener
            val receiverTask = ReceiveLoop()
            thread = Thread(receiverTask) .also {
               it.start()
            }
         }
      }



      override fun close() {
         LOG.error ("disposing network client")

         // Closing the datagram socket makes a blocked receive throw, which ends ReceiveLoop; its
         // handleFailure call then does nothing because disposed is already set.
         if (!disposed) {
            disposed = true
            commandSocket?.close()
            commandSocket = null
            thread?.interrupt()
            thread = null
            transfer?.close()
            transfer = null
            datagramSocket?.close()
         }
      }

      inner class TransferReader: BaseTransfer(), InputChannel {
         /**
          * The message is written as given, with no line end added, and flushed at once.
          */
         override fun writeLine(message: String) {
            val writer = socket.getOutputStream().bufferedWriter(CHARSET)
            writer.write(message)
            writer.flush()
         }

         /**
          * Returns the count read or -1 at end of stream; any error, including the 15 s read
          * timeout, disposes the whole client before rethrowing.
          */
         override fun read(bytes: ByteArray, offset: Int, length: Int): Int {
            return try {
               socket.getInputStream().read(bytes, offset, length)
            } catch (e: Exception) {
               this@SocketClient.handleFailure()
               throw e
            }
         }
      }
      inner class TransferWriter : BaseTransfer(), OutputChannel {
         /**
          * Created once so read-ahead data stays buffered between read calls; read returns null at
          * end of stream.
          */
         private val reader by lazy {  socket.getInputStream()
            .bufferedReader(CHARSET)
         }
         override fun write(bytes: ByteArray, length: Int) {
            val output = socket.getOutputStream()
            output.write(bytes, 0, length)
            output.flush()
         }

         override fun read() = reader.readLine()

      }

      abstract inner class BaseTransfer : StreamHandle {

         /**
          * Opened in the initializer, so building a channel connects right away.
          */
         val socket = openSocket(5005)
         final override fun close() {
            socket.close()
            transfer = null
         }
      }

      private inner class ReceiveLoop : Runnable {
         override fun run() {
            val bufferSize = 1024
            val buffer = ByteArray(bufferSize)
            val packet = DatagramPacket(buffer, bufferSize)
            try {
               while (datagramSocket != null) {
                  datagramSocket!!.receive(packet)
                  // Each datagram, truncated to 1024 bytes, must hold a header line and then a
                  // body line; a missing line makes readLine return null, which fails the non-null
                  // String and ends the loop through handleFailure.
                  val reader = ByteArrayInputStream(packet.data, 0, packet.length).bufferedReader(CHARSET)
                  val header: String = reader.readLine()
                  LOG.error("async header = $header")
                  val body: String = reader.readLine()
                  LOG.error("async body = $body")
                  listener?.onMessage(header, body)
               }
            } catch (e: Exception) {
               AppLogger.YKN.logException(e)
               this@SocketClient.handleFailure()
            }
         }

      }


      /**
       * Connect uses SOCKET_TIMEOUT, and so do reads unless readTimeout is false; on failure the
       * client is disposed and the error rethrown.
       */
      private fun openSocket(port: Int, readTimeout: Boolean = true): Socket {
         try {
            return socketFactory.createSocket().apply {
               connect(InetSocketAddress(deviceIp, port), SOCKET_TIMEOUT)
               if (readTimeout) {
                  soTimeout = SOCKET_TIMEOUT
               }
            }
         } catch (e: Exception) {
            LOG.error("makeSocket error. port: $port deviceIp = $deviceIp \nposting data to fabric")
            handleFailure()
            throw e
         }
      }

      fun syncCommand(command: String, doOnFail: Boolean): String? {
         if (!disposed) {
            try {
               if (commandSocket == null) {
                  commandSocket = openSocket(5006)
               }
               val requestCommand = "$command\r\n"

               val start = System.currentTimeMillis()
               val writer: BufferedWriter = commandSocket!!.getOutputStream().bufferedWriter(charset = CHARSET)
               LOG.error("sync command = $requestCommand")
               writer.write(requestCommand)
               writer.flush()
               // Each command is answered by two lines. Lines still owed from an earlier reply
               // that timed out come first and are skipped, so they are not taken as this answer.
               owedLines += 2

               val reader = commandSocket!!.getInputStream()
                       .bufferedReader(CHARSET)
               while (owedLines > 2) {
                  reader.readLine()
                  owedLines--
               }
               val header = reader.readLine()
               owedLines--
               LOG.error("header received: $header")
               val body = reader.readLine()
               owedLines--
               LOG.error("body received: $body")
               val it = System.currentTimeMillis() - start
               LOG.error("it took $it millis")
               return body
            } catch (e: Exception) {
               // Without doOnFail the command socket stays open, and owedLines keeps count of the
               // unread lines for the next call.
               if (doOnFail) {
                  handleFailure()
               }
               return null
            }
         }
         return null
      }

      override fun setListener(listener: MessageListener) {
         startListening(listener)
      }

      private fun handleFailure() {
         // The disposed guard means the listener is told at most once.
         if (!disposed) {
            close()
            listenerRef?.get()?.close()
            listenerRef?.clear()
         }
      }

      companion object {
         /**
          * In milliseconds.
          */
         const val SOCKET_TIMEOUT = 15000
         private val CHARSET = Charsets.UTF_8
      }
   }

   /**
    * Called when the client disposes itself after an I/O failure, not on a plain close call.
    */
   interface DisposeListener {
      fun close()
   }

   companion object {
      private val LOG = AppLogger("Requests")

      @JvmStatic
      fun create(deviceIp: String, context: Context): NetworkClient2 {
         return SocketClient(deviceIp, context)
      }

      /**
       * The cast only works for clients made by create.
       */
      fun registerListener(client: NetworkClient2, listener: DisposeListener) {
         (client as SocketClient).setDisposeListener(listener)
      }
   }

}
