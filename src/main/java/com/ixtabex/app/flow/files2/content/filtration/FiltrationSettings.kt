/*
 * Holds four filter flags, all true by default, with value equality and Parcelable support. The
 * four fields are written to and read from a Parcel in a fixed order.
 */
package com.ixtabex.app.flow.files2.content.filtration

import android.os.Parcel
import android.os.Parcelable
import com.ixtabex.app.flow.ballistic.model.readBool
import com.ixtabex.app.flow.ballistic.model.writeBool

class FiltrationSettings(
    val photos: Boolean = true,
    val videos: Boolean = true,
    val onDevice: Boolean = true,
    val onPhone: Boolean = true
): Parcelable {

    /**
     * This is true only when all four flags are set, as in a default-constructed instance.
     */
    val allEnabled get() = photos && videos && onDevice && onPhone

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means a subclass instance never equals a FiltrationSettings.
        if (other?.javaClass != javaClass) return false
        other as FiltrationSettings
        if (photos != other.photos) return false
        if (videos != other.videos) return false
        if (onDevice != other.onDevice) return false
        return onPhone == other.onPhone
    }

    /**
     * This uses the same four fields as equals with a multiplier of 31, so equal settings hash
     * equally.
     */
    override fun hashCode(): Int {
        var result = photos.hashCode()
        result = 31 * result + videos.hashCode()
        result = 31 * result + onDevice.hashCode()
        result = 31 * result + onPhone.hashCode()
        return result
    }

    /**
     * The write order here must match the positional reads in the private Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeBool(photos)
            writeBool(videos)
            writeBool(onDevice)
            writeBool(onPhone)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads four booleans in the order writeToParcel wrote them: photos, videos, onDevice,
     * onPhone.
     */
    private constructor(source: Parcel): this(
        source.readBool(),
        source.readBool(),
        source.readBool(),
        source.readBool()
    )

    companion object {

        // @JvmField exposes CREATOR as a static Java field, which is where Android's Parcelable
        // mechanism looks for it.
        @JvmField
        val CREATOR = object : Parcelable.Creator<FiltrationSettings> {
            override fun createFromParcel(source: Parcel): FiltrationSettings {
                return FiltrationSettings(source)
            }

            override fun newArray(size: Int): Array<FiltrationSettings?> {
                return arrayOfNulls(size)
            }
        }

    }
}
