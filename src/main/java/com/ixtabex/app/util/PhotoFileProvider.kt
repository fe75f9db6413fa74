/*
 * Subclasses FileProvider without adding anything, so all URI handling comes from the library.
 */
package com.ixtabex.app.util

import androidx.core.content.FileProvider

class PhotoFileProvider : FileProvider()
