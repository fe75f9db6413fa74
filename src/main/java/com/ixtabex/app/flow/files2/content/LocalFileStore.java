/*
 * Manages phone-side copies of one device's media. Downloaded folders live under
 * DCIM/StreamVision/<device name>, recordings and snapshots go to its localCache subfolder, and a
 * private files-dir folder of the same name holds cache files. Downloads write the stream to the
 * target path, stamp the device's creation date, save metadata through FileInfoStore and register
 * the file with MediaStore; on failure or cancellation the partial file is deleted. Recorded
 * videos and imported snapshots are numbered from a per-device SharedPreferences counter.
 * recordStartMillis is static, so all instances share it.
 */
package com.ixtabex.app.flow.files2.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.MediaStore;

import com.ixtabex.app.flow.device.api2.DeviceEssential;
import com.ixtabex.app.flow.device.api2.DeviceFileSystem;
import com.ixtabex.app.flow.device.api2.RemoteFileService;
import com.ixtabex.app.flow.device.api2.model.RemoteFile;
import com.ixtabex.app.flow.device.api2.model.RemoteFolder;
import com.ixtabex.app.flow.files2.content.adapter.FileModel;
import com.ixtabex.app.util.AppLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public final class LocalFileStore {

    private static final FilenameFilter mediaFileFilter;
    private static final FileFilter directoryFilter;
    private static final FilenameFilter snapshotFilter;

    /**
     * -1 means no recording start is known; it is set by startVideoRecording and reset by
     * stopVideoRecording.
     */
    private static long recordStartMillis = -1;

    private final Context appContext;
    private final FileInfoStore metadataStore;
    private final File deviceFolder;
    private final File localFolder;
    private final IndexCounter indexCounter;

    public LocalFileStore(Context context, DeviceEssential device) {
        File rootFolder = getStorageDirectory();
        // The same device name serves as the folder name under both roots and as the index
        // counter's preference key.
        String deviceName = DeviceDescriber.INSTANCE.describeDevice(context, device);

        metadataStore = new FileInfoStore();
        deviceFolder = new File(rootFolder, deviceName);
        localFolder = getDeviceFilesDir(context, deviceName);
        indexCounter = new IndexCounter(context, deviceName);
        // Needs indexCounter and deviceFolder already set.
        syncNextIndex();

        appContext = context.getApplicationContext();
    }

    private void registerMedia(File file) {
        insertMedia(file, -1);
    }

    private void syncNextIndex() {
        File folder = new File(deviceFolder.getAbsolutePath() + "/localCache");

        // getLastIndex is 0 both when nothing is stored and after index 0 was handed out, so in
        // either case an existing localCache is rescanned.
        if (indexCounter.getLastIndex() == 0 && folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null && files.length != 0) {
                Pattern p = Pattern.compile("[_.]");
                int max = 0;
                for (File file : files) {
                    if (file.getName().matches("img_\\d*\\.(jpg|png)|video_\\d*\\.(avi|mp4)")) {
                        String[] parts = p.split(file.getName());
                        // Splitting on "_" and "." turns "video_12.mp4" into ["video", "12",
                        // "mp4"], giving 12; with that as the maximum the counter is set to 13. If
                        // no name matches, the counter becomes 1.
                        if (parts.length == 3) {
                            int index = Integer.parseInt(parts[1]);
                            if (index > max) {
                                max = index;
                            }
                        }
                    }
                }
                indexCounter.setNextIndex(max + 1);
                AppLogger.YKN.info("Set next index = " + indexCounter.getLastIndex());
            }
        }
    }

    public static File getDeviceDbFile() {
        File storageDir = getStorageDirectory();
        return new File(storageDir, "dev.sdp");
    }

    /**
     * The File is returned whether or not mkdirs could create the directory.
     */
    private static File getStorageDirectory() {
        File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DCIM), "StreamVision");
        dir.mkdirs();
        return dir;
    }

    private File getLocalCacheDir() {
        File dir = new File(deviceFolder, "localCache");
        dir.mkdirs();
        return dir;
    }

    /**
     * Only subfolders named "img_" plus four digits or "localCache" count. An empty list is
     * returned when there are none or the listing failed.
     */
    private List<File> getImageFolders() {
        File[] files = deviceFolder.listFiles(directoryFilter);
        if (files != null && files.length != 0) {
            List<File> result = new ArrayList<>(files.length);
            result.addAll(Arrays.asList(files));
            return result;
        }
        return Collections.emptyList();
    }

    public File getModelFile(FileModel file) {
        return getFileInFolder(file.getFolder(), file.getFile());
    }

    /**
     * Null when the private folder is missing, so callers must check.
     */
    public File[] listLocalFiles() {
        if (localFolder != null && localFolder.exists()) {
            return localFolder.listFiles();
        }
        return null;
    }

    public String getLocalCachePath() {
        return getLocalCacheDir().getAbsolutePath();
    }

    /**
     * Reserves the next index for the recording path. For example, with 5 stored, this returns
     * localCache/video_5.mp4 and stores 6; stopVideoRecording then reads 6 - 1 = 5 and so resolves
     * the same file.
     */
    public String startVideoRecording() {
        recordStartMillis = System.currentTimeMillis();
        return nextIndexedFile("video_%d.mp4").getAbsolutePath();
    }

    /**
     * True as soon as one img_/localCache folder has any entry at all, whether or not it is a
     * media file.
     */
    public Boolean hasLocalFiles() {
        for (File folder : getImageFolders()) {
            if (folder.listFiles().length != 0)
                return true;
        }
        return false;
    }

    public void stopVideoRecording() {
        File file = getIndexedFile("video_%d.mp4", indexCounter.getLastIndex());
        if (recordStartMillis == -1) {
            registerMedia(file);
        }else{
            // Duration is elapsed wall-clock milliseconds since startVideoRecording.
            insertMedia(file, System.currentTimeMillis() - recordStartMillis);
        }
        // The reset means a repeated stop registers the file again but without a duration.
        recordStartMillis = -1;
    }

    private RemoteFolder toRemoteFolder(File file) {
        // A local folder's date is its filesystem modification time, not device metadata.
        return new RemoteFolder(file.getName(), file.lastModified());
    }

    public File getCacheFile(String name) {
        return new File(localFolder, name);
    }

    public List<RemoteFolder> listFolders() {
        // Uses the same filter as getImageFolders, so localCache is listed as a folder too.
        File[] files = deviceFolder.listFiles(directoryFilter);
        if (files != null && files.length != 0) {
            List<RemoteFolder> result = new ArrayList<>(files.length);
            for (File file : files) {
                result.add(toRemoteFolder(file));
            }
            return result;
        }
        return Collections.emptyList();
    }

    private static File getDeviceFilesDir(Context context, String deviceName) {
        File folder = new File(context.getFilesDir(), deviceName);
        folder.mkdirs();
        return folder;
    }

    public void clearAll() {
        deleteRecursively(deviceFolder);

        if (localFolder != null)
            deleteRecursively(localFolder);
    }

    public File downloadFile(DeviceFileSystem fileSystem, FileModel fileModel, StreamUtils.ProgressListener progressListener, DeviceFileSystem.CancelCheck cancelCheck) {
        File file = getModelFile(fileModel);
        // An existing file is returned as is, with no download, metadata save or media
        // registration.
        if (file.exists())
            return file;

        boolean success = fileSystem.download(fileModel.getFile(), fileModel.getFolder(), new DeviceFileSystem.StreamConsumer() {
            @Override
            public boolean consume(InputStream inputStream) throws IOException {
                return writeStream(file, inputStream, progressListener);
            }
        }, cancelCheck);

        // Cancellation is checked again after the stream finished, so a late cancel still discards
        // a complete file.
        if (success && !cancelCheck.isCancelled()) {
            // Sets the timestamp to the device's creation date rather than the download time.
            file.setLastModified(fileModel.getFile().getCreationDate());
            metadataStore.saveInfo(this.deviceFolder, fileModel);

            registerMedia(file);
            return file;
        } else {
            file.delete();
        }
        return null;
    }

    public List<RemoteFile> listFiles2(RemoteFolder folder) {
        File dir = getFolderDir(folder);
        if (dir.exists()) {
            // Dates come from metadataStore rather than the file's own timestamp, and sizes come
            // from the local length.
            File[] files = dir.listFiles(mediaFileFilter);
            if (files != null) {
                List<RemoteFile> result = new ArrayList<>(files.length);
                for (File file : files) {
                    long lastModified = metadataStore.readLastModified(deviceFolder, dir.getName(), file);
                    result.add(new RemoteFile(file.getName(), lastModified, file.length()));
                }
                return result;
            }
        }
        return Collections.emptyList();
    }

    private File getFolderDir(RemoteFolder folder) {
        return new File(deviceFolder, folder.getName());
    }

    public String getFilePath(FileModel model) {
        File file = getModelFile(model);
        return file.getAbsolutePath();
    }

    private File getFileInFolder(RemoteFolder folder, RemoteFile file) {
        File parent = new File(deviceFolder, folder.getName());
        return new File(parent, file.getName());
    }

    public boolean hasFile(RemoteFolder folder, RemoteFile file) {
        File parent = new File(deviceFolder, folder.getName());
        return new File(parent, file.getName()).exists();
    }

    /**
     * The counter advances even if the returned file is never written.
     */
    private File nextIndexedFile(String pattern) {
        return getIndexedFile(pattern, indexCounter.nextIndex());
    }

    /**
     * Writes into the device folder root, not a subfolder, and replaces any existing copy first.
     * Unlike downloadFile, it saves no metadata and registers nothing with MediaStore.
     */
    public File downloadRemoteFile(RemoteFileService remoteFileService, RemoteFile file) {
        final File target = new File(deviceFolder, file.getName());
        if (target.exists()) {
            target.delete();
        }

        boolean result = remoteFileService.downloadFile(file, new RemoteFileService.StreamReader() {
            @Override
            public boolean read(InputStream inputStream) throws IOException {
                return writeStream(target, inputStream, null);
            }
        });

        if (!result) {
            target.delete();
            return null;
        } else {
            return target;
        }
    }

    /**
     * The MIME type comes from the extension, and unknown types are not registered. Video or image
     * is chosen by the substring "video", and a duration is added only for video and only when it
     * is not -1.
     */
    private void insertMedia(File file, long duration) {
        String mimeType = FileOpener.getMimeType(file.getName());
        String path = file.getPath();
        ContentValues values = new ContentValues();

        if (mimeType != null) {
            if (mimeType.contains("video")) {
                values.put(MediaStore.Video.Media.DATA, path);
                values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Video.Media.SIZE, file.length());
                if (duration != -1) {
                    values.put(MediaStore.Video.Media.DURATION, duration);
                }

                appContext.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        values);
            } else {
                values.put(MediaStore.Images.Media.DATA, path);
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Images.Media.SIZE, file.length());
                appContext.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
            }
        }
    }

    /**
     * A buffer size of 8192 bytes is used. InterruptedIOException is mapped to false so the caller
     * deletes the partial file, while other IOExceptions propagate out of the download call.
     */
    private boolean writeStream(File file, InputStream inputStream, StreamUtils.ProgressListener progressListener) throws IOException {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            StreamUtils.copy(inputStream, new FileOutputStream(file), progressListener, 8192);
            return true;
        } catch (InterruptedIOException ex) {
            return false;
        }
    }

    public static LocalFileStore create(Context context, DeviceEssential device) {
        return new LocalFileStore(context, device);
    }

    /**
     * Also drops the stored metadata; the result is true whatever the deletion did.
     */
    public boolean deleteFile(RemoteFolder folder, RemoteFile file) {
        File fileInFolder = getFileInFolder(folder, file);
        deleteRecursively(fileInFolder);

        metadataStore.deleteInfo(this.deviceFolder, folder.getName(), file.getName());

        return true;
    }

    public void deleteModelFile(FileModel fileModel) {
        File modelFile = getModelFile(fileModel);
        if (modelFile.exists()) {
            modelFile.delete();
        }
    }

    public void renameFile(FileModel oldFileModel, FileModel newFileModel) {
        File oldPath = getModelFile(oldFileModel);
        File newPath = getModelFile(newFileModel);
        if (oldPath.exists())
            oldPath.renameTo(newPath);

        // Metadata is saved under the new name with the new path's timestamp and length. If the
        // old file was absent, both values are 0.
        RemoteFile newRemoteFile = new RemoteFile(newFileModel.getFile().getName(), newPath.lastModified(), newPath.length());
        FileModel newModel = new FileModel(newRemoteFile, newFileModel.getFileOrigin(), newFileModel.getFolder());
        metadataStore.saveInfo(this.deviceFolder, newModel);
    }

    public boolean deleteFolder(RemoteFolder folder) {
        File dir = getFolderDir(folder);
        deleteRecursively(dir);

        return true;
    }

    /**
     * Deletes children first, because File.delete fails on a non-empty directory. Individual
     * results are ignored.
     */
    private static void deleteRecursively(File parent) {
        if (parent.exists()) {
            if (parent.isDirectory()) {
                File[] files = parent.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteRecursively(file);
                    }
                }
            }
            parent.delete();
        }
    }

    static {
        // Accepts names such as "img_7.jpg" and "video_12.mp4"; "img_7.jpeg" is rejected.
        mediaFileFilter = (file, filename) -> filename.matches("img_\\d*\\.(jpg|png)|video_\\d*\\.(avi|mp4)");
        directoryFilter = file -> file.isDirectory() && file.getName().matches("img_\\d{4}|localCache");

        // Selects snapshot files in localCache for importSnapshots to renumber.
        snapshotFilter = (file, filename) -> filename.startsWith("vlcsnap-");
    }

    private File getIndexedFile(String s, int lastIndex) {
        // For example, ("video_%d.mp4", 5) gives localCache/video_5.mp4.
        String name = String.format(s, lastIndex);
        return new File(getLocalCacheDir(), name);
    }

    public void importSnapshots() {
        File[] files = getLocalCacheDir().listFiles(snapshotFilter);
        if (files != null) {
            for (File file : files) {
                // Each snapshot consumes one counter index and becomes img_N.png before it is
                // registered.
                File target = nextIndexedFile("img_%d.png");
                file.renameTo(target);
                registerMedia(target);
            }
        }
    }

    /**
     * Stores the next index to hand out, keyed by device name in "localFileIndexes.prefs".
     * getLastIndex returns stored - 1, the index most recently given out, or 0 when nothing is
     * stored. nextIndex returns the stored value and saves value + 1. apply updates the in-memory
     * value at once and writes to disk asynchronously, so back-to-back calls still get distinct
     * indexes.
     */
    private static class IndexCounter {
        private final SharedPreferences prefs;
        private final String key;

        IndexCounter(Context context, String prefKey) {
            this.prefs = context.getSharedPreferences("localFileIndexes.prefs", Context.MODE_PRIVATE);
            this.key = prefKey;
        }

        int getLastIndex() {
            int value = prefs.getInt(key, 0);
            if (value != 0)
                return value - 1;
            return 0;
        }

        int nextIndex() {
            int index = prefs.getInt(key, 0);
            prefs.edit()
                    .putInt(key, index + 1)
                    .apply();
            return index;
        }

        void setNextIndex(int value) {
            prefs.edit()
                    .putInt(key, value)
                    .apply();
        }
    }
}
