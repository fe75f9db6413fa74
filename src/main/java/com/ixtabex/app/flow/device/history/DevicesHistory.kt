/*
 * Keeps the list of known devices as one JSON array in private SharedPreferences, parsing the
 * whole list on every read and rewriting it on every change. getAll hides entries flagged deleted.
 * Deletion takes two steps: markToDelete sets the flag and starts DeviceDeletionService, which
 * later calls getItemsToDelete and delete. Changes to the list are also passed on to
 * UpdateManager. One instance per process is shared through getInstance.
 */
package com.ixtabex.app.flow.device.history

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.firmwares.UpdateManager
import com.ixtabex.app.flow.firmwares.statuses.UpdateDownloadedStatus

class DevicesHistory private constructor(private val appContext: Context) {
    private val preferences: SharedPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun getItemsRaw(): String? {
        // The "[]" default lets a first run, or a run after the preferences are cleared, parse to
        // an empty list.
        return preferences.getString(KEY_DEVICES, "[]")
    }

    /**
     * Unlike getAll, the result includes flagged items and is a fresh mutable copy that callers
     * edit and pass to saveAll.
     */
    private fun getReallyAll(): MutableList<HistoryItem> {
        return try {
            val items: List<HistoryItem> = Gson().fromJson(getItemsRaw(), object : TypeToken<List<HistoryItem>>() {}.type)
            items.toMutableList()
        } catch (e: Exception) {
            // Unreadable stored data: reset history and update state, then read again
            preferences.edit().clear().apply()
            UpdateManager.getInstance(appContext).reset()
            // The clear takes effect in memory at once, so the retry reads the "[]" default and
            // ends the recursion.
            getReallyAll()
        }
    }

    private fun saveAll(list: List<HistoryItem>) {
        // apply updates the in-memory values at once and writes to disk later, so the next read
        // already sees this list.
        preferences.edit().putString(KEY_DEVICES, Gson().toJson(list)).apply()
    }

    fun getAll(): List<HistoryItem> {
        return getReallyAll()
            .asSequence()
            .filter { !it.deleted }
            .toList()
    }

    @Synchronized
    fun getByEssential(essential: DeviceEssential): HistoryItem? {
        // Only entries not flagged deleted can match, so a device waiting for deletion gives null
        // here.
        return getAll().find { it.isEqualTo(essential) }
    }

    fun getItemsToDelete(): List<HistoryItem> {
        return getReallyAll()
            .filter { it.deleted }
    }

    fun isEmpty(): Boolean = getAll().isEmpty()

    @Synchronized
    fun markToDelete(essential: DeviceEssential) {
        val items = getReallyAll()
        // first throws NoSuchElementException when no stored entry matches the device.
        val item = items.first { it.isEqualTo(essential) }
        item.deleted = true
        saveAll(items)
        DeviceDeletionService.start(appContext)
    }

    @Synchronized
    fun onDeviceUpdated(essential: DeviceEssential, status: UpdateDownloadedStatus) {
        // The !! throws when the device is missing or already flagged deleted.
        val previousItem = getByEssential(essential)!!
        previousItem.softwareVersion = status.softwareVersion
        val items = getReallyAll()
        // Replaces the stored item of this device in place.
        items[items.indexOfFirst { it.isEqualTo(essential) }] = previousItem
        saveAll(items)
    }

    @Synchronized
    fun update(device: Device) {
        // Keeps the deleted flag of any existing entry, so reconnecting a device does not cancel
        // its pending deletion.
        var deleted = false
        val items = getReallyAll()
        items.find { it.isEqualTo(device) }?.let {
            deleted = it.deleted
            items.remove(it)
        }
        val item = HistoryItem(device)
        item.deleted = deleted
        // The entry is moved to index 0, so the list stays ordered from the most recently updated
        // device.
        items.add(0, item)
        saveAll(items)
        updateStatusFor(device)
    }

    private fun updateStatusFor(device: Device) {
        UpdateManager.getInstance(appContext).onNewDeviceConnected(device)
    }

    @Synchronized
    fun delete(essentials: List<DeviceEssential>) {
        val all = getReallyAll()
        val updateManager = UpdateManager.getInstance(appContext)
        // Collects the matches first, so the loop does not remove from the list it is iterating.
        val items = all.filter { it.matchesAny(essentials) }
        items.forEach { item ->
            all.remove(item)
            // Each removed entry is also dropped from UpdateManager.
            updateManager.forget(item)
        }
        saveAll(all)
    }

    companion object {
        private const val PREFS_NAME = "devices_history.pref"
        private const val KEY_DEVICES = "key_devices"

        private var instance: DevicesHistory? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DevicesHistory {
            // Only the application context is kept, and the first caller creates the instance;
            // later calls return it unchanged.
            val result = instance ?: DevicesHistory(context.applicationContext)
            instance = result
            return result
        }

        /**
         * Returns true at the first essential the item matches, and false for an empty list.
         */
        private fun HistoryItem.matchesAny(list: List<DeviceEssential>): Boolean {
            for (item in list) {
                if (this.isEqualTo(item)) {
                    return true
                }
            }
            return false
        }
    }
}
