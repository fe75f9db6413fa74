/*
 * Plays playerParameters.src through libVLC on the inherited SurfaceView and, when dst is set,
 * also sends an H.264 transcode to a file or over RTMP. Playback starts during construction, and
 * the createLibVlcOptions and createEventListener overrides add rotation and mux options and the
 * end-of-media listener. The player is released when the media ends or on stopPreview, inline or
 * on a new thread, and video size changes resize the motion overlay.
 */
package com.ixtabex.app.flow.viewfinder

import android.net.Uri
import android.view.SurfaceView
import com.ixtabex.app.flow.motion.OverlayView
import com.ixtabex.app.util.AppLogger
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

class VlcPlayer(view: SurfaceView, playerParameters: PlayerParameters, overlayView: OverlayView) : VlcPreviewPlayer(view), PreviewController {

    companion object {
        /**
         * Added only when dst is set, giving the stream-out muxer 1000 ms of caching.
         */
        private val cachingOption = "--sout-mux-caching=1000"

        private val rtmpProtocol = "rtmp"
        private val fileProtocol = "file"

        private val mp4Mux = "mp4"
        private val flvMux = "flv"

        /**
         * The placeholders, in order, are the video bitrate in kbit/s, the muxer, the destination
         * and the access protocol; duplicate keeps the on-screen output alongside the transcoded
         * copy.
         */
        private val soutFormat = ":sout=#duplicate{dst=display,dst=\"transcode{vcodec=h264,vb=%d,venc=x264{profile=baseline,preset=superfast,tune=zerolatency},acodec=mp3,ab=128,channels=1,samplerate=44100,threads=4}:standard{mux=%s,dst='%s',access=%s}\"}"
    }

    private val playerParameters = playerParameters

    private val overlayView = overlayView

    /**
     * Only EndReached is handled, and it releases the player as soon as the media finishes; other
     * events are ignored.
     */
    private val eventListener = MediaPlayer.EventListener {
        when (it.type) {
            MediaPlayer.Event.EndReached -> {
                releasePlayer()
            }
        }
    }

    private val stopRunnable = Runnable { releasePlayer() }

    /**
     * Initializers run in declaration order, so playerParameters, overlayView and eventListener
     * must stay above this block because startPlayback reads them.
     */
    init {
        startPlayback()
    }

    /**
     * The same cacheMs is used for both file and network caching; hardware decoding is enabled but
     * not forced.
     */
    private fun createMedia(cacheMs: Int): Media {
        val uri = Uri.parse(playerParameters.src)

        val media = Media(libVlc, uri)
        media.setHWDecoderEnabled(true, false)

        media.addOption(":file-caching=$cacheMs")
        media.addOption(":network-caching=$cacheMs")

        return media
    }

    override fun createEventListener(): MediaPlayer.EventListener {
        return eventListener
    }

    override fun createLibVlcOptions(): ArrayList<String> {
        val list = super.createLibVlcOptions()

        playerParameters.dst?.let {
            list.add(cachingOption)
        }

        if (playerParameters.needRotate) {
            list.add("--video-filter=transform")
            list.add("--transform-type=180")
        }
        return list
    }

    private fun startStopThread() {
        val thread = Thread(stopRunnable)
        thread.start()
    }

    /**
     * With asynchronously true this returns before the release finishes; the overlay stops drawing
     * only when motion detection is on, in both modes.
     */
    override fun stopPreview(asynchronously: Boolean) {
        if (asynchronously) {
            startStopThread()
        } else {
            releasePlayer()
        }
        if (playerParameters.needMotionDetection){
            overlayView.stopDrawingMotionObjects()
        }
    }

    /**
     * Reassigning the params makes the overlay take the video's pixel size.
     */
    override fun onVideoSizeChanged(width: Int, height: Int) {
        val layoutParams = overlayView.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        overlayView.layoutParams = layoutParams
    }

    /**
     * Runs during construction; an exception while building or playing the media is logged, not
     * thrown, so the object still exists without playback.
     */
    private fun startPlayback() {
        startPlayback(true)

        var media: Media? = null
        try {
            media = createMedia(playerParameters.vlcCache)

            if (playerParameters.dst != null) {
                // Example: asLocalFile true gives vb=2048, mux=mp4, access=file, and false gives
                // vb=512, mux=flv, access=rtmp, both targeting dst.
                val streamOption = String.format(
                    soutFormat,
                    if (playerParameters.asLocalFile) 2048 else 512,
                    if (playerParameters.asLocalFile) mp4Mux else flvMux,
                    playerParameters.dst,
                    if (playerParameters.asLocalFile) fileProtocol else rtmpProtocol
                )
                media.addOption(streamOption)
            } else if (playerParameters.needMotionDetection){
            }
            mediaPlayer.media = media
            AppLogger.YKN.error("attachFrameCallbackToCurrentMedia")

            mediaPlayer.play()
        } catch (ex: Exception) {
            AppLogger.YKN.logException(ex)
        } finally {
            // The player keeps its own reference to the media once it is attached.
            media?.release()
        }
    }
}
