/*
 * Plain device record with its per-locale detail texts; toString prints only how many descriptions
 * there are, not their contents.
 */
package com.ixtabex.app.description

data class DeviceDescription(
        val sku: String,
        val deviceName: String,
        val brandId: Int,
        val imagePath: String,
        val descriptions: List<DetailLocale>
) {
    override fun toString(): String {
        return "SKU: $sku, deviceName: $deviceName, brandId: $brandId," +
               "imagePath: $imagePath, descriptions count: ${descriptions.size}"
    }
}
