/*
 * Groups optional bullet, rifle and weather info into one Parcelable. Each part is written as a
 * nested Parcelable and read back in the same order, so any of the three may be null after a round
 * trip.
 */
package com.ixtabex.app.flow.ballistic.model

import android.os.Parcel
import android.os.Parcelable

class Preset constructor(val bulletInfo: BulletInfo?, val rifleInfo: RifleInfo?, var weatherInfo: WeatherInfo?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeParcelable records a null marker for a null part, which readParcelable turns back
        // into null.
        dest.writeParcelable(bulletInfo, 0)
        dest.writeParcelable(rifleInfo, 0)
        dest.writeParcelable(weatherInfo, 0)
    }

    override fun describeContents() = 0

    /**
     * Each read passes the class loader of the expected type so its CREATOR can be found; the read
     * order must match writeToParcel.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<BulletInfo>(BulletInfo::class.java.classLoader),
        source.readParcelable<RifleInfo>(RifleInfo::class.java.classLoader),
        source.readParcelable<WeatherInfo>(WeatherInfo::class.java.classLoader)
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Preset> = object : Parcelable.Creator<Preset> {
            override fun createFromParcel(source: Parcel): Preset {
                return Preset(source)
            }

            override fun newArray(size: Int): Array<Preset?> {
                return arrayOfNulls(size)
            }
        }
    }
}
