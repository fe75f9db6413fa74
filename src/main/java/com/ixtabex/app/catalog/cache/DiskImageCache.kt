package com.ixtabex.app.catalog.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class DiskImageCache(
    private val diskFilesDir: File,
) : ImageCache() {

    override fun save(key: String, data: Bitmap): String? {
        return writeBitmap(data, key)
    }

    override fun load(key: String): Bitmap? {
        return loadBitmap(key)
    }

    override fun exists(key: String): Boolean {
        // Checks only that the file is present, not that it decodes.
        return File(diskFilesDir, key).exists()
    }

    override fun clear() {
        // Only cache-named files are deleted. Other files in the directory stay.
        diskFilesDir.listFiles().forEach {
            if (it.name.startsWith(fullImageKey) || it.name.startsWith(smallImageKey)) {
                it.delete()
            }
        }
    }

    /**
     * Writes the bitmap as PNG into the cache directory.
     * @param bitmap - image to write to cache
     * @param name - file name to cache it under
     * @return path of the cache file
     */
    private fun writeBitmap(bitmap: Bitmap, name: String): String {
        val pictureFile = File(diskFilesDir, name)

        if (!pictureFile.exists()) {
            // This runs outside the try, so its IOException reaches the caller.
            pictureFile.createNewFile()
        }

        var fos: FileOutputStream? = null
        try {
            // FileOutputStream truncates an existing file, so saving under an existing key
            // overwrites it.
            fos = FileOutputStream(pictureFile)
            // PNG is lossless, and the quality value is ignored for it.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                throw IOException("Could not write bitmap to " + pictureFile.path)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            pictureFile.delete()
            throw e
        } finally {
            try {
                if (fos != null) {
                    fos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return pictureFile.path
    }

    /**
     * Reads a bitmap from cache.
     * @param key - file name it was cached under
     */
    private fun loadBitmap(key: String): Bitmap? {
        return try {
            val f = File(diskFilesDir, key)
            // A missing file gives null. A file that cannot be decoded also gives null from
            // decodeStream.
            FileInputStream(f).use { BitmapFactory.decodeStream(it) }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
    }
}
