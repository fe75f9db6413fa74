package com.ixtabex.app.flow.firmwares

import android.content.Context
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.device.history.HistoryItem
import com.ixtabex.app.flow.firmwares.statuses.AlreadyUpToDateStatus
import com.ixtabex.app.flow.firmwares.statuses.UpdateDownloadedStatus
import com.ixtabex.app.flow.firmwares.statuses.UpdateExistsStatus
import java.util.Date

class UpdateChecker(private val context: Context) {

    val updateManager: UpdateManager by lazy {
        UpdateManager.getInstance(context)
    }

    private fun findUpdateFor(device: DeviceEssential, updates: List<ResponseFirmware>)
            : ResponseFirmware? {
        // The first entry matching both SKU and hardware version wins; null when none matches.
        return updates.find { device.sku == it.sku && device.hardwareVersion == it.deviceVersion }
    }

    private fun handleUpdateForHistoryItem(historyItem: HistoryItem,
                                           responseFirmware: ResponseFirmware) {
        val currentStatus = updateManager.getStatusOf(historyItem)
        if (currentStatus is UpdateDownloadedStatus) {
            // A download of the offered version code is kept as it is. A download for a different
            // version code is stale, so its file is removed before the new offer is recorded.
            if (currentStatus.version.code == responseFirmware.version) return
            UpdateManager.deleteUpdate(historyItem, currentStatus.version, context)
        }
        setUpdateExists(historyItem, responseFirmware)
    }

    private fun setAlreadyUpToDateForNow(historyItem: HistoryItem) {
        // Check time in epoch milliseconds.
        updateManager.setStatus(historyItem, AlreadyUpToDateStatus(Date().time))
    }

    private fun setUpdateExists(historyItem: HistoryItem, update: ResponseFirmware) {
        val updateVersion = historyItem.softwareVersion.withCode(update.version)
        updateManager.setStatus(historyItem, UpdateExistsStatus(update, updateVersion))
    }

    /**
     * Checks if there is any update for given historyItems.
     * */
    fun checkForUpdate(essentials: List<HistoryItem>, firmwareUpdates: List<ResponseFirmware>) {
        essentials.forEach {
            val responseFirmware = findUpdateFor(it, firmwareUpdates)
            // Only a strictly higher version code counts as an update; equal, older or unmatched
            // entries are marked up to date and lose any download.
            if (responseFirmware != null && responseFirmware.version > it.softwareVersion.code) {
                handleUpdateForHistoryItem(it, responseFirmware)
            } else {
                // The file to drop is the one of the stored (found or downloaded) version.
                val stored = updateManager.getStatusOf(it) as? Versioned
                setAlreadyUpToDateForNow(it)
                UpdateManager.deleteUpdate(it, stored?.version ?: it.softwareVersion, context)
            }
        }
    }
}
