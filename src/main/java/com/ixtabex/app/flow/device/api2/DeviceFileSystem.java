package com.ixtabex.app.flow.device.api2;

import com.ixtabex.app.flow.device.api2.model.RemoteFile;
import com.ixtabex.app.flow.device.api2.model.RemoteFolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface DeviceFileSystem {

    /**
     * Lists all folders on device's storage
     */
    List<RemoteFolder> listFolders();

    /**
     * Lists all files contained within given folder
     */
    List<RemoteFile> listFiles(RemoteFolder folder);

    /**
     * Downloads a file from the device and hands its content to the consumer.
     */
    boolean download(RemoteFile file, RemoteFolder target, StreamConsumer consumer, CancelCheck cancelCheck);

    /**
     * Deletes file nameOut in folder pathToIn
     */
    boolean deleteFile(String pathToIn, String nameOut);

    /**
     * Deletes the folder pathToIn on device
     */
    boolean deleteFolder(String pathToIn);

    /**
     * Stops the device's current operation, e.g. after a failed download.
     */
    boolean stopOperation();

    interface StreamConsumer {
        /**
         * Returns whether the stream was handled; may throw on read errors.
         */
        boolean consume(InputStream inputStream) throws IOException;
    }

    interface CancelCheck {
        boolean isCancelled();
    }

}
