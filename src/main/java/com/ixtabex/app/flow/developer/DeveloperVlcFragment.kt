/*
 * Developer screen that shows and saves a flag, a cache size and SDP text. onCreateView only
 * inflates the layout. onResume calls populateSettings, which reads the developer store and the
 * device db file into the views and wires the save button. Saving writes the cache size (200 if
 * unparsable) and the switch state back to the store, then overwrites the file through saveSdp and
 * shows a toast.
 */
package com.ixtabex.app.flow.developer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.base.BaseDeviceFragment
import com.ixtabex.app.core.settings.AppStores
import com.ixtabex.app.flow.files2.content.LocalFileStore
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.extensions.showToast
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * VLC configuration fragment
 */
class DeveloperVlcFragment : BaseDeviceFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_developer_vlc, container, false)
    }

    /**
     * Runs on every resume, so the views are refilled from the store and the file each time, and
     * the button's click listener is replaced rather than stacked.
     */
    private fun populateSettings() {
        val devStore = AppStores(context!!).createDeveloperStore()
        requireView().findViewById<SwitchCompat>(ViewIds.swchUseDev).apply {
            setChecked(devStore.isNeeded())
        }
        requireView().findViewById<EditText>(ViewIds.edtCache).setText(devStore.getCacheSize().toString())
        // Built-in SDP text shown when the device db file doesn't exist. trimMargin removes
        // leading whitespace and the '|' prefix from each line.
        var sdpFileLines = """v=3
            |o=- 0 0 IN IP4 127.0.0.1
            |s=No Name
            |c=IN IP4 127.0.0.1
            |t=0 0
            |a=tool:libavformat 54.63.104
            |m=video 6004 RTP/AVP 96
            |a=rtpmap:96 H264/90000
            |a=fmtp:96 packetization-mode=1
            |m=audio 6006 RTP/AVP 14
            |a=rtpmap:14 MPA/90000
            |a=fmtp:14 layer=3 mpegversion=1 samplerate=44100; encoding-name=MPA, payload=14,
            |a=recvonly
            |""".trimMargin()
        // Joins the file's lines with a '\n' after each one, so lines "a" and "b" become "a\nb\n".
        // A missing file keeps the built-in text; other IO errors from readLines are not caught
        // here.
        try {
            sdpFileLines = LocalFileStore.getDeviceDbFile().readLines().fold("") { acc, s ->
                acc + s + "\n"
            }
        } catch (fe: FileNotFoundException) {
        }
        requireView().findViewById<EditText>(ViewIds.edtSdp).setText(sdpFileLines)
        requireView().findViewById<Button>(ViewIds.btnSaveVlc).setOnClickListener {
            // Non-numeric, empty or out-of-int-range input, such as "abc", falls back to 200
            // instead of throwing.
            devStore.setCacheSize(try {
                Integer.parseInt(requireView().findViewById<EditText>(ViewIds.edtCache).text.toString())
            } catch (ne: NumberFormatException) {
                200
            })
            devStore.setNeeded(requireView().findViewById<SwitchCompat>(ViewIds.swchUseDev).isChecked())
            saveSdp(requireView().findViewById<EditText>(ViewIds.edtSdp).text.toString())
            this@DeveloperVlcFragment.showToast("New values are applied")
        }
    }

    /**
     * Overwrites the dev file (append is false) with the text, ended by the platform line separator
     * unless it already ends in a newline. IO errors are only logged.
     */
    private fun saveSdp(lines: String) {
        val sdpFile = LocalFileStore.getDeviceDbFile()

        // write back new lines
        try {
            sdpFile.createNewFile()
            FileOutputStream(sdpFile, false).use { fileWriter ->
                val ending = if (lines.endsWith("\n")) "" else System.getProperty("line.separator")
                // toByteArray encodes with UTF-8, Kotlin's default charset.
                fileWriter.write((lines + ending).toByteArray())
            }
        } catch (e: IOException) {
            AppLogger.YKN.error(e.localizedMessage)
        }
    }

    /**
     * Because the fields are repopulated here, unsaved edits are replaced by stored values
     * whenever the screen resumes.
     */
    override fun onResume() {
        super.onResume()
        populateSettings()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
