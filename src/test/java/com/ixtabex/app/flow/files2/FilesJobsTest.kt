/*
 * Exercises the files area under Robolectric, with real ffmpeg and ffprobe processes for the
 * conversion. The queue test runs StateStore into a freshly created queue store. The adapter tests
 * check FilesAdapter's row count and selection. The info and download tests use FileInfoStore and
 * LocalFileStore on temporary or sandbox folders. StateStore is process-wide, so the queue test
 * empties it before it ends. The download test registers MediaIndex under the MediaStore authority
 * to capture what LocalFileStore inserts there.
 */
package com.ixtabex.app.flow.files2

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtabex.app.core.settings.AppStores
import com.ixtabex.app.flow.device.api2.model.RemoteFile
import com.ixtabex.app.flow.device.api2.model.RemoteFolder
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.device.api2.DeviceFileSystem
import com.ixtabex.app.flow.files2.content.FileInfoStore
import com.ixtabex.app.flow.files2.content.LocalFileSource
import com.ixtabex.app.flow.files2.content.LocalFileStore
import com.ixtabex.app.flow.files2.content.StreamUtils
import com.ixtabex.app.flow.files2.content.adapter.FileAdapterListener
import com.ixtabex.app.flow.files2.content.adapter.FileModel
import com.ixtabex.app.flow.files2.content.adapter.FilesAdapter
import com.ixtabex.app.flow.files2.content.adapter.FolderItem
import com.ixtabex.app.flow.files2.content.filtration.FileOrigin
import com.ixtabex.app.flow.files2.content.filtration.FiltrationSettings
import com.ixtabex.app.flow.files2.foundation.AddFilesToQueue
import com.ixtabex.app.flow.files2.foundation.ClearAllFiles
import com.ixtabex.app.flow.files2.foundation.StateStore
import com.ixtabex.app.flow.files2.foundation.allFiles
import com.ixtabex.app.util.FfmpegWrapper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.file.Files

/**
 * The files area's own rules: the queue kept across a restart, the expandable list on the real
 * adapter library, the .info metadata read back, and a real AVI to MP4 conversion.
 */
@RunWith(RobolectricTestRunner::class)
class FilesJobsTest {

    /**
     * A getter, not a stored value, so each use reads the application Robolectric set up for the
     * test that is running.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * The name img_0001 becomes a directory name in the info and download tests, under which the
     * local copies are looked up.
     */
    private val folder = RemoteFolder("img_0001", 1_000L)

    /**
     * Every model gets the same two numbers: the 2_000 is what the info and download tests later
     * expect back as the file's date.
     */
    private fun remote(name: String) = FileModel(RemoteFile(name, 2_000L, 3_000L), FileOrigin.REMOTE, folder)

    @Test
    fun queueIsSavedAndLoadedBack() {
        // Two models of the same folder, so the saved queue must keep both entries and their
        // order.
        val files = listOf(remote("video_1.avi"), remote("img_2.jpg"))
        // YukonApp saves every StateStore change into the queue store
        StateStore.dispatch(AddFilesToQueue(files, "SKU-1"))

        // a new store on the same preferences, as after a restart
        val restarted = AppStores.createQueueStore(context)
        // assertEquals compares with equals, so this holds only if each reloaded model equals its
        // original, in the same order.
        assertEquals(files, restarted.load())
        assertEquals("SKU-1", restarted.loadDeviceSku())
        // Clearing goes through the same StateStore path, and the next line checks that the saved
        // queue empties too; it also leaves the global store empty for later tests.
        StateStore.dispatch(ClearAllFiles(""))
        assertTrue(AppStores.createQueueStore(context).load().isEmpty())
    }

    /**
     * FilesAdapter needs a listener; no test here clicks a row, so every callback does nothing.
     */
    private val ignoringClicks = object : FileAdapterListener {
        override fun onFileClick(file: FileModel) {}
        override fun onFileLongClick(file: FileModel) {}
        override fun onFolderClick(folder: FolderItem) {}
        override fun onFolderLongClick(folder: FolderItem) {}
        override fun onActionClick(file: FileModel) {}
        override fun onShareClick(file: FileModel) {}
        override fun onMoreClick(model: FileModel, view: android.view.View) {}
    }

    @Test
    fun adapterShowsFoldersAndExpandedChildren() {
        // The third argument is true for the folder the test treats as expanded, so its two files
        // are counted as rows.
        val open = FolderItem(folder, mutableListOf(remote("video_1.avi"), remote("img_2.jpg")), true)
        val closed = FolderItem(RemoteFolder("img_0002", 1_000L), mutableListOf(remote("video_3.avi")), false)
        // A real, resumed activity gives the RecyclerView a themed context to inflate rows in.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        // The list gets a fixed 1080 by 1920 size inside a FrameLayout, so a layout pass has room
        // to place rows.
        activity.setContentView(FrameLayout(activity).apply { addView(list, 1080, 1920) })
        val adapter = FilesAdapter(activity, ignoringClicks, mutableListOf(open, closed), FiltrationSettings())
        list.adapter = adapter
        // Measuring and laying out by hand runs a layout pass at once, without waiting for a
        // frame.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)

        // two folder rows and the two files of the expanded one
        assertEquals(4, adapter.itemCount)
        // Rows are open folder, two files, closed folder, so position 1 is a file row. The count
        // still rises from 4 to 5, so the 1 is taken as the second parent, the closed folder,
        // whose one file adds a row.
        adapter.expandParent(1)
        assertEquals(5, adapter.itemCount)
    }

    @Test
    fun aFileUncheckedAfterItsFolderOrSelectAllIsLeftOutOfTheSelection() {
        val video = remote("video_1.avi")
        val image = remote("img_2.jpg")
        val open = FolderItem(folder, mutableListOf(video, image), true)
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // No RecyclerView here: selection bookkeeping is checked without any rows being laid out.
        val adapter = FilesAdapter(activity, ignoringClicks, mutableListOf(open), FiltrationSettings())
        // In selection mode the calls below change check states instead of opening files.
        adapter.setSelectionMode(true)

        // the folder checked, then one of its files tapped off: only the other one is to be deleted
        adapter.collapseFolder(open)
        // Unchecking one file of a checked folder must drop the folder from checkedFolders and
        // keep the sibling as a single file.
        adapter.notifyFileChanged(video)
        assertTrue(adapter.getCheckedItems().checkedFolders.isEmpty())
        assertEquals(listOf(image), adapter.getCheckedItems().allFiles(true))

        // a file checked, then "select all", then that file tapped off
        adapter.clearSelection()
        // Image is checked before selectAll, so selectAll must leave it checked; the second toggle
        // then removes only it, and video alone remains.
        adapter.notifyFileChanged(image)
        adapter.selectAll()
        adapter.notifyFileChanged(image)
        assertEquals(listOf(video), adapter.getCheckedItems().allFiles(true))
    }

    @Test
    fun infoSavedTwiceIsReadBack() {
        // A fresh temporary directory serves as the device's local root for this run.
        val deviceDir = Files.createTempDirectory("device").toFile()
        val model = remote("video_1.avi")
        // The copy sits at root/img_0001/video_1.avi; its content does not matter, only that the
        // file exists.
        val local = File(File(deviceDir, folder.name).apply { mkdirs() }, "video_1.avi").apply { writeText("x") }
        val store = FileInfoStore()
        // Saving twice checks that writing over an existing .info file still leaves it readable.
        store.saveInfo(deviceDir, model)
        store.saveInfo(deviceDir, model)

        // The 2_000 comes from the model's RemoteFile, not from the local file's own modification
        // time.
        assertEquals(2_000L, store.readLastModified(deviceDir, folder.name, local))
    }

    @Test
    fun aviIsConvertedToMp4ByFfmpeg() {
        val dir = Files.createTempDirectory("convert").toFile()
        val avi = File(dir, "video_1.avi")
        // ffmpeg renders a one-second 160x120 test pattern at 10 frames per second as MJPEG into
        // the .avi; inheritIO puts its errors in the test log.
        val made = ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10",
                "-c:v", "mjpeg", avi.absolutePath).inheritIO().start().waitFor()
        // A nonzero exit means no input was made, so the test stops here rather than blaming the
        // converter.
        assertEquals(0, made)

        // Stays null until one of the listener callbacks runs, which is what ends the wait loop.
        var result: String? = null
        val wrapper = FfmpegWrapper(context)
        wrapper.convert(remote("video_1.avi"), avi, object : FfmpegWrapper.ConversionListener {
            override fun onSuccess() { result = "ok" }
            override fun onError(message: String) { result = message }
        })
        // Polls for up to 60 seconds, sleeping 50 ms and then running whatever is posted to the
        // paused main looper, where the listener may be called.
        val deadline = System.currentTimeMillis() + 60_000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals("ok", result)
        // The test expects the output beside the input under the name temp_1.mp4.
        val mp4 = File(dir, "temp_1.mp4")
        assertTrue(mp4.length() > 0)
        // ffprobe prints the format name with no header; that name can be a comma list, so the
        // check looks for mp4 inside it.
        val probe = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of", "csv=p=0", mp4.absolutePath)
                .redirectErrorStream(true).start()
        assertTrue(probe.inputStream.bufferedReader().readText().contains("mp4"))
    }

    @Test
    fun downloadLandsTheDevicesBytesInTheLocalStore() {
        val bytes = ByteArray(20_000) { (it % 251).toByte() }
        val model = remote("video_7.avi")
        // An in-memory device with one folder holding one file; only download is used here.
        val device = object : DeviceFileSystem {
            override fun listFolders(): List<RemoteFolder> = listOf(folder)
            override fun listFiles(folder: RemoteFolder): List<RemoteFile> = listOf(model.file)
            // Succeeds only for the model's own file, and then returns whatever the consumer
            // reports after reading the bytes.
            override fun download(file: RemoteFile, target: RemoteFolder, consumer: DeviceFileSystem.StreamConsumer,
                                  cancelCheck: DeviceFileSystem.CancelCheck): Boolean =
                file == model.file && consumer.consume(ByteArrayInputStream(bytes))
            override fun deleteFile(pathToIn: String, nameOut: String) = false
            override fun deleteFolder(pathToIn: String) = false
            override fun stopOperation() = true
        }
        val essential = object : DeviceEssential {
            override val sku = "SKU-1"
            override val serialNumber = "123"
            override val hardwareVersion = "1"
        }
        // Sums every progress step; it must reach exactly 20,000, the byte count.
        var progress = 0L
        // the phone's media index, which keeps the file paths given to it (legacy storage)
        val mediaIndex = MediaIndex()
        // Registering MediaIndex under MediaStore.AUTHORITY routes the store's media inserts in
        // this sandbox to it, so they can be inspected.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaIndex)
        val store = LocalFileStore.create(context, essential)

        // The cancel check always answers false, so the download runs to the end.
        val local = store.downloadFile(device, model, StreamUtils.ProgressListener { progress += it },
                DeviceFileSystem.CancelCheck { false })

        assertArrayEquals(bytes, local!!.readBytes())
        assertEquals(bytes.size.toLong(), progress)
        // the copy is listed with the device's date, read back from its .info file
        val listed = LocalFileSource(store).getFiles(folder)
        assertEquals(listOf(RemoteFile("video_7.avi", 2_000L, bytes.size.toLong())), listed)
        assertEquals(2_000L, listed.single().creationDate)
        // One insert only, and it carries the local file's path and a video/avi MIME type.
        assertEquals(local.path, mediaIndex.inserted.single().getAsString(MediaStore.Video.Media.DATA))
        assertEquals("video/avi", mediaIndex.inserted.single().getAsString(MediaStore.Video.Media.MIME_TYPE))
    }

    /**
     * Records each insert's values and answers with the authority Uri plus the running count, so
     * the first insert yields .../1. Queries return null and update or delete touch nothing.
     */
    class MediaIndex : ContentProvider() {
        val inserted = mutableListOf<ContentValues>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            inserted += values!!
            return Uri.withAppendedPath(uri, inserted.size.toString())
        }
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?,
                           sortOrder: String?): Cursor? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }
}
