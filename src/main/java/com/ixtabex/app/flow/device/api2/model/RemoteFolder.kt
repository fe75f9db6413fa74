package com.ixtabex.app.flow.device.api2.model

class RemoteFolder(val name: String, val date: Long) {

    /**
     * Identity is the name only, like RemoteFile, so a folder listed again is the same map key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        return name == (other as RemoteFolder).name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString() = "name: $name; date: $date"
}
