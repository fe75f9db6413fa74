/*
 * Maps a setting string reported by the device to another string.
 */
package com.ixtabex.app.flow.device.api2;

public interface Translator {
    String translate(String remoteSetting);
}
