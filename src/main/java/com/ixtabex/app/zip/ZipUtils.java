/*
 * Writes the given files, in array order, as entries of a new zip at zipFileName. Each entry is
 * named after the text that follows the path's last '/'. Returns true once all entries are
 * written. On any exception it prints the stack trace and returns false; this includes a missing
 * input file, a null array or a duplicate entry name.
 */
package com.ixtabex.app.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Compress list of files to one zip file.
     *
     * @param _files The list of files that we want to zip.
     * @param zipFileName Path of the final zipped file.
     *
     */
    public static boolean zipFiles(String[] _files, String zipFileName){
        try (FileOutputStream dest = new FileOutputStream(zipFileName);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest))) {
            final int BUFFER = 2048;
            BufferedInputStream origin;
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.length; i++) {
                try (FileInputStream fi = new FileInputStream(_files[i])) {
                    origin = new BufferedInputStream(fi, BUFFER);

                    // For "/data/logs/run.txt" the entry is "run.txt"; a path with no '/' gives
                    // lastIndexOf -1, so substring(0) keeps the whole string.
                    ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));

                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                    origin.close();
                }
            }

            out.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

}
