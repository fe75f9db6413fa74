/*
 * Booleans pass through a Parcel as int 1 or 0.
 */
package com.ixtabex.app.flow.ballistic.model

import android.os.Parcel

fun Parcel.readBool() = readInt() == 1
fun Parcel.writeBool(value: Boolean) {
    writeInt(if (value) 1 else 0)
}
