/*
 * Reads and writes devices in the default Realm through DeviceMapper. One Realm instance is opened
 * at construction and shared by most methods, so close must be called when done; findDevice
 * instead opens and closes its own instance. saveDescription replaces any stored device with the
 * same SKU inside one write transaction.
 */
package com.ixtabex.app.description

import com.ixtabex.app.brand.DeviceDescription as Device
import com.ixtabex.app.util.AppLogger
import io.realm.Realm
import java.io.Closeable

class DeviceRepository: DeviceStore, Closeable {

    private val realm = Realm.getDefaultInstance()

    companion object DeviceQuery {
        // Same mapping as findAll, but against a Realm the caller supplies; the non-null assertion
        // holds because toDevice returns null only for null input.
        fun queryAll(realm: Realm): List<Device> {
            val allDevices = realm.where(DeviceEntity::class.java).findAll()
            val result = mutableListOf<Device>()
            allDevices.forEach {
                result.add(DeviceMapper.toDevice(it)!!)
            }
            return result
        }
    }

    override fun findDevice(sku: String): Device? {
        // Uses a separate default instance that use closes, so the model is built before that
        // Realm closes.
        return Realm.getDefaultInstance().use { localRealm ->
            val query = localRealm.where(DeviceEntity::class.java)
            query.equalTo("sku", sku)
            DeviceMapper.toDevice(query.findFirst())
        }
    }

    /**
     * Deletes the first matching entity, if any; this is a write, so callers must be inside a
     * transaction, as saveDescription is.
     */
    fun deleteDevice(sku: String) {
        val query = realm.where(DeviceEntity::class.java)
        query.equalTo("sku", sku)
        val entity = query.findFirst()
        entity?.deleteFromRealm()
    }

    override fun clear() {
        realm.executeTransaction {
            // deleteAll empties every model class in this Realm, not only devices.
            realm.deleteAll()
        }
    }

    override fun findDescription(sku: String): DeviceDescription? {
        val query = realm.where(DeviceEntity::class.java)
        query.equalTo("sku", sku)
        val entity = query.findFirst()
        return if (entity != null) {
            DeviceMapper.toDescription(entity)
        } else {
            null
        }
    }

    fun saveDescription(description: DeviceDescription) {
        realm.executeTransaction {
            val found = findDevice(description.sku)
            if (found != null) {
                AppLogger.getRemoteDevicesLogger().debug(
                        "Device with SKU ${description.sku} was already fetched. Deleting"
                )
                deleteDevice(description.sku)
            }
            // Details are copied and attached to the managed entity one by one, in the order of
            // description.descriptions.
            val copiedBrand = realm.copyToRealm(DeviceMapper.toEntity(description))
            description.descriptions.forEach { detail ->
                val copiedDetail = realm.copyToRealm(DetailLocaleEntity(
                        locale = detail.locale, detail = detail.detail
                ))
                copiedBrand.details.add(copiedDetail)
            }
            AppLogger.getRemoteDevicesLogger().debug("Device ${description.toString()} was stored to Realm")
        }
    }

    override fun findAll(): List<Device> {
        val allDevices = realm.where(DeviceEntity::class.java).findAll()
        val result = mutableListOf<Device>()
        allDevices.forEach {
            result.add(DeviceMapper.toDevice(it)!!)
        }
        return result
    }

    override fun close() {
        realm.close()
    }
}
