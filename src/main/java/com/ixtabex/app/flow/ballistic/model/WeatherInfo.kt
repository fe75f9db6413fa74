/*
 * Groups the user-set temperature, pressure and humidity values so they can travel in an Android
 * Parcel. writeToParcel writes the three values in a fixed order, and the Parcel constructor reads
 * them back in the same order. Changing the order in only one of the two places would assign
 * values to the wrong fields.
 */
package com.ixtabex.app.flow.ballistic.model

import android.os.Parcel
import android.os.Parcelable

class WeatherInfo(var temperature: ParamSetByUser = ParamSetByUser(),
                  var pressure: ParamSetByUser = ParamSetByUser(),
                  var humidity: ParamSetByUser = ParamSetByUser()) : Parcelable {

	/**
	 * The !! throws if a slot reads back as null; the writer puts in non-null values because the
	 * properties are non-null types.
	 */
	constructor(source: Parcel) : this(
		source.readParcelable(ParamSetByUser::class.java.classLoader)!!,
	    source.readParcelable(ParamSetByUser::class.java.classLoader)!!,
	    source.readParcelable(ParamSetByUser::class.java.classLoader)!!)

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeParcelable(temperature, 0)
		dest.writeParcelable(pressure, 0)
		dest.writeParcelable(humidity, 0)
	}

	override fun describeContents() = 0

	companion object {
		@JvmField
        val CREATOR: Parcelable.Creator<WeatherInfo> = object : Parcelable.Creator<WeatherInfo> {
			override fun createFromParcel(source: Parcel): WeatherInfo {
				return WeatherInfo(source)
			}

			override fun newArray(size: Int): Array<WeatherInfo?> {
				return arrayOfNulls(size)
			}
		}
	}
}
