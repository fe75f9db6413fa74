/*
 * Holds the editable state of a preset wizard: a param, a name, optional bullet, rifle and weather
 * parts, a gyro flag and an optional creation time. It can be filled from a PresetWrapper and
 * turned back into one. It also makes a round trip through a Parcel, reading fields in the same
 * order they are written.
 */
package com.ixtabex.app.flow.ballistic.model

import android.os.Parcel
import android.os.Parcelable

class WizardModel(var param: Param = Param.DEFAULT,
                       var name: String = "",
                       var bullet: BulletInfo? = null,
                       var rifle: RifleInfo? = null,
                       var weather: WeatherInfo? = null,
                       var useGyro: Boolean = false,
                       var creationTime: Long? = null) : Parcelable {

	constructor(presetWrapperForEdit: PresetWrapper) : this(presetWrapperForEdit.param,
            presetWrapperForEdit.name,
            presetWrapperForEdit.preset.bulletInfo,
            presetWrapperForEdit.preset.rifleInfo,
            presetWrapperForEdit.preset.weatherInfo,
            presetWrapperForEdit.useGyro,
            presetWrapperForEdit.date)

	val preset: Preset
		get() = Preset(bullet, rifle, weather)

	/**
	 * Each read builds a new wrapper; while creationTime is null, each read stamps the current
	 * time, so two reads can carry different times.
	 */
	val presetWrapper: PresetWrapper
		get() = PresetWrapper(name,
                param,
                creationTime ?: System.currentTimeMillis(),
                useGyro,
                preset)

	constructor(source: Parcel) : this() {
		// Param is stored by ordinal, so reordering the Param enum changes which value an older
		// parcel restores.
		param = Param.values()[source.readInt()]
		name = source.readString()!!
		bullet = source.readParcelable(BulletInfo::class.java.classLoader)
		rifle = source.readParcelable(RifleInfo::class.java.classLoader)
	    weather = source.readParcelable(WeatherInfo::class.java.classLoader)
	    useGyro = 1 == source.readInt()
	    // writeValue and readValue carry a possibly null Long, which writeLong cannot.
	    creationTime = source.readValue(Long::class.java.classLoader) as Long?
	}

	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		writeInt(param.ordinal)
		writeString(name)
		writeParcelable(bullet, 0)
		writeParcelable(rifle, 0)
	    writeParcelable(weather, 0)
	    writeInt((if (useGyro) 1 else 0))
	    writeValue(creationTime)
	    // The result must be Kotlin's Unit, fully qualified because this package's own Unit class
	    // takes precedence over the default import.
	    kotlin.Unit
	}

	override fun describeContents() = 0

	companion object {
		@JvmField
        val CREATOR: Parcelable.Creator<WizardModel> = object : Parcelable.Creator<WizardModel> {
			override fun createFromParcel(source: Parcel): WizardModel {
				return WizardModel(source)
			}

			override fun newArray(size: Int): Array<WizardModel?> {
				return arrayOfNulls(size)
			}
		}
	}
}
