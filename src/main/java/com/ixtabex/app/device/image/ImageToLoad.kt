/*
 * Holds a device sku and its image URL; equality and hash use only the sku, so two entries with
 * the same sku but different paths count as equal.
 */
package com.ixtabex.app.device.image

class ImageToLoad(val sku: String, val path: String) {

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is ImageToLoad) {
            return false
        }

        return this.sku == other.sku
    }

    override fun hashCode(): Int {
        return this.sku.hashCode()
    }

    override fun toString(): String {
        return "ImageToLoad(sku=$sku, path=$path)"
    }
}
