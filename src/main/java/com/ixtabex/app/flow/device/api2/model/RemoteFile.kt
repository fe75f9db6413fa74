/*
 * Describes a file on the device by its name, creation timestamp and byte size.
 */
package com.ixtabex.app.flow.device.api2.model

class RemoteFile(val name: String, val creationDate: Long, val size: Long) {

    /**
     * Equality and hashing use only the name, so two entries that share a name but differ in size
     * count as duplicates in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val file = other as RemoteFile
        return name == file.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString() = "name: $name; creation date: $creationDate; size: $size"
}
