/*
 * Feeds literal device replies to RemoteParsers and CameraParams.parseRecordMode and checks what
 * each keeps. The folder, file and statistics parsers all read the same filelist array, and each
 * keeps different entries from it. The parameters, status and event parsers read pushes and short
 * replies. Broken input gives null or an empty list rather than throwing.
 */
package com.ixtabex.app.flow.device.api2.network

import com.google.gson.JsonParser
import com.ixtabex.app.flow.device.api2.DeviceEvent
import com.ixtabex.app.flow.device.api2.model.CameraParams
import com.ixtabex.app.flow.device.api2.model.RecordMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The rules the device's replies are read by. */
@RunWith(RobolectricTestRunner::class)
class DeviceParsersTest {
    private fun json(text: String) = JsonParser.parseString(text).asJsonObject

    @Test
    fun listingsKeepOnlyMediaFoldersAndFilesWithTheirTimes() {
        // Of the four entries only img_0001 is kept; DCIM, img_12 and the .stt file are dropped.
        val folders = RemoteParsers.folderListParser.parse("""{"filelist":[{"folder":"img_0001","date":"02.03.24 12:30"},
            {"folder":"DCIM","date":"02.03.24 10:00"},{"folder":"img_12","date":"02.03.24 10:00"},{"file":"usage_0001.stt","size":5,"date":"02.03.24 10:00"}]}""")
        assertEquals(listOf("img_0001"), folders.map { it.name })
        // Read back through a default Calendar, 02.03.24 12:30 gives hour 12 and minute 30. Day
        // and month are not checked.
        val time = Calendar.getInstance().apply { timeInMillis = folders[0].date }
        assertEquals(12, time.get(Calendar.HOUR_OF_DAY))
        assertEquals(30, time.get(Calendar.MINUTE))

        val files = RemoteParsers.fileListParser.parse("""{"filelist":[{"file":"a.jpg","size":3,"date":"02.03.24 23:05"},
            {"file":"b.mp4","size":0,"date":"02.03.24 10:00"},{"file":"c.txt","size":3,"date":"02.03.24 10:00"},
            {"file":"../d.avi","size":3,"date":"02.03.24 10:00"},{"file":"e.avi","size":9,"date":"02.03.24 10:00"}]}""")
        // a.jpg (size 3) and e.avi (size 9) are kept. b.mp4 with size 0, c.txt and ../d.avi are
        // dropped, and sizes come back as Long.
        assertEquals(listOf("a.jpg" to 3L, "e.avi" to 9L), files.map { it.name to it.size })

        val stats = RemoteParsers.sttFileListParser.parse("""{"filelist":[{"folder":"img_0001","date":"02.03.24 10:00"},
            {"file":"usage_0001.stt","size":7,"date":"02.03.24 10:00"},{"file":"a.jpg","size":3,"date":"02.03.24 10:00"}]}""")
        // The statistics listing keeps only the .stt file, neither the folder nor the jpg.
        assertEquals(listOf("usage_0001.stt"), stats.map { it.name })
        assertTrue(RemoteParsers.fileListParser.parse("not json").isEmpty())
    }

    @Test
    fun pushesAndRepliesAreRead() {
        // Both the parameters and the Parameters key are accepted.
        assertEquals(1, RemoteParsers.parametersParser.parse("""{"parameters":{"AccessLevel":1}}""")["AccessLevel"].asInt)
        assertEquals(0, RemoteParsers.parametersParser.parse("""{"Parameters":{"AccessLevel":0}}""")["AccessLevel"].asInt)
        assertNull(RemoteParsers.parametersParser.parse("{broken"))
        assertFalse(RemoteParsers.statusParser.parse("fail"))
        assertTrue(RemoteParsers.statusParser.parse("ok"))

        // The helper wraps a type in an Event object. The unqualified parse turns the parser's
        // result into a DeviceEvent, and an unknown type gives null.
        val event = { type: String -> parse(RemoteParsers.eventParser.parse("""{"Event":{"Type":"$type"}}""")) }
        assertEquals(DeviceEvent.SnapshotTaken, event("ev_saved_snapshot"))
        assertEquals(DeviceEvent.WifiOff, event("ev_wifi_off"))
        assertEquals(DeviceEvent.DeviceOff, event("ev_power_off"))
        assertNull(event("ev_other"))
    }

    @Test
    fun theRecordModeFollowsRecModeAndRecStatus() {
        // RecMode 0 is PHOTO even with RecStatus 1. RecMode 1 needs RecStatus 1 to be
        // VIDEO_RECORDING, and a missing RecStatus counts as not recording.
        assertEquals(RecordMode.PHOTO, CameraParams.parseRecordMode(json("""{"RecMode":0,"RecStatus":1}""")))
        assertEquals(RecordMode.VIDEO, CameraParams.parseRecordMode(json("""{"RecMode":1,"RecStatus":0}""")))
        assertEquals(RecordMode.VIDEO_RECORDING, CameraParams.parseRecordMode(json("""{"RecMode":1,"RecStatus":1}""")))
        assertEquals(RecordMode.VIDEO, CameraParams.parseRecordMode(json("""{"RecMode":1}""")))
    }
}
