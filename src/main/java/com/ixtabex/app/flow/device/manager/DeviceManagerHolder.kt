/*
 * Gives static access to the app-wide DeviceManager by asking the application context, cast to
 * YukonApp.
 */
package com.ixtabex.app.flow.device.manager

import android.content.Context
import com.ixtabex.app.YukonApp

@Suppress("unused")
class DeviceManagerHolder {
    companion object {
      fun getDeviceManager(context: Context): DeviceManager {
            return (context.applicationContext as YukonApp).getDeviceManager()
        }
    }
}
