/*
 * Opens a local media file chosen by extension. Images go to an external viewer through a
 * FileProvider content URI with read permission granted. Videos go to the app's
 * VideoPlayerActivity, and other names are ignored. The extension checks are case-sensitive, so
 * "A.JPG" matches neither type. getMimeType is also used by LocalFileStore when registering files
 * with MediaStore.
 */
package com.ixtabex.app.flow.files2.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixtabex.app.R;
import com.ixtabex.app.flow.files2.player.VideoPlayerActivity;

import java.io.File;

public final class FileOpener {

    public static void open(Activity activity, String filename, Uri uri) {
        if (isImage(filename)) {
            // FileProvider throws IllegalArgumentException if the path lies outside the
            // directories configured for this authority.
            Uri contentUri = FileProvider.getUriForFile(activity,
                    "com.ixtabex.app.provider",
                    new File(uri.getPath()));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, getMimeType(filename));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, R.string.FileManager_Actions_Play_Error, Toast.LENGTH_SHORT).show();
            }
        } else if (FileOpener.isVideo(filename)) {
            VideoPlayerActivity.start(activity, uri.toString());
        }
    }

    public static boolean isVideo(String filename) {
        return filename.endsWith(".avi")
                || filename.endsWith(".mp4");
    }

    static String getMimeType(String filename) {
        if (isVideo(filename)) {
            // Any video name not ending in .mp4 must end in .avi here, so it gets "video/avi".
            return filename.endsWith(".mp4") ? "video/mp4" : "video/avi";
        } else if (isImage(filename)){
            return filename.endsWith(".png") ? "image/png" : "image/jpeg";
        }
        // Null for names that are neither video nor image; LocalFileStore then skips media
        // registration.
        return null;
    }

    public static boolean isImage(String filename) {
        return filename.endsWith(".jpg") || filename.endsWith(".png");
    }

}
