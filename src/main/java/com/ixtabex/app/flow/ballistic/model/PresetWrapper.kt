/*
 * Wraps a Preset with a name, a Param, a creation time and a gyro flag. These are parcelled in a
 * fixed order: string, Param ordinal, long, int flag, then the nested Preset. The Parcel
 * constructor reads them back in that same order.
 */
package com.ixtabex.app.flow.ballistic.model

import android.os.Parcel
import android.os.Parcelable

class PresetWrapper (
    var name: String = "",
    val param: Param = Param.DEFAULT,
    val date: Long = System.currentTimeMillis(),
    val useGyro: Boolean = false,
    val preset: Preset
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(param.ordinal)
        dest.writeLong(date)
        // Writes 1 or 0 as writeBool does; when reading, only 1 counts as true.
        dest.writeInt(if (useGyro) 1 else 0)
        dest.writeParcelable(preset, 0)
    }

    override fun describeContents() = 0

    constructor(source: Parcel) : this(
        source.readString()!!,
        Param.values()[source.readInt()],
        source.readLong(),
        (1 == source.readInt()),
        source.readParcelable<Preset>(Preset::class.java.classLoader)!!
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PresetWrapper> = object : Parcelable.Creator<PresetWrapper> {
            override fun createFromParcel(source: Parcel): PresetWrapper {
                return PresetWrapper(source)
            }

            override fun newArray(size: Int): Array<PresetWrapper?> {
                return arrayOfNulls(size)
            }
        }
    }
}
