/*
 * Per-sku icon, label and placeholder lookups. DescriptionRegistry tries providers in order and
 * skips any that return null or throw.
 */
package com.ixtabex.app.brand

import android.content.Context
import android.graphics.Bitmap

abstract class DescriptionProvider {

    @Throws(RuntimeException::class)
    abstract fun loadIcon(context: Context, sku: String): Bitmap?

    @Throws(RuntimeException::class)
    abstract fun loadLabel(context: Context, sku: String, locale: String): String?

    @Throws(RuntimeException::class)
    abstract fun loadPlaceholder(context: Context, sku: String): Bitmap?

    abstract fun reset()
}
