/*
 * A parcelable holder of three user-set weather values (temperature, pressure and humidity), each
 * possibly null. The parcel constructor reads the fields in the same order writeToParcel writes
 * them, so the two orders must stay matched.
 */
package com.ixtabex.app.flow.ballistic.model

import android.os.Parcel
import android.os.Parcelable

data class ActualWeather(
        val temperature: ParamSetByUser?,
        val pressure: ParamSetByUser?,
        val humidity: ParamSetByUser?
) : Parcelable {
    /**
     * Each field is read with ParamSetByUser's class loader so that the nested parcelable can be
     * rebuilt.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader),
            source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader),
            source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(temperature, 0)
        writeParcelable(pressure, 0)
        writeParcelable(humidity, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActualWeather> = object : Parcelable.Creator<ActualWeather> {
            override fun createFromParcel(source: Parcel): ActualWeather = ActualWeather(source)
            override fun newArray(size: Int): Array<ActualWeather?> = arrayOfNulls(size)
        }
    }
}
