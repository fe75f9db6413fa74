/*
 * Holds a rifle's sight height, zeroing range and click value as ParamSetByUser values, and passes
 * them between Android components as a Parcelable.
 */
package com.ixtabex.app.flow.ballistic.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class RifleInfo(
    sightsHeight: ParamSetByUser = ParamSetByUser(),
    zeroingRange: ParamSetByUser = ParamSetByUser(),
    clickValue: ParamSetByUser = ParamSetByUser()
) : Parcelable {

    private var sightsHeight: ParamSetByUser
    private var zeroingRange: ParamSetByUser
    private var clickValue: ParamSetByUser

    init {
        this.sightsHeight = sightsHeight
        this.zeroingRange = zeroingRange
        this.clickValue = clickValue
    }

    /**
     * Reads the three values in the order writeToParcel writes them. Changing one order without
     * the other swaps fields, and a null read fails at the !! check.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!,
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!,
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!
    )

    override fun describeContents() = 0

    /**
     * The flags argument is ignored, and each nested value is written with flags 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(sightsHeight, 0)
        writeParcelable(zeroingRange, 0)
        writeParcelable(clickValue, 0)
    }

    fun getClickValue(): ParamSetByUser {
        return clickValue
    }

    fun getSightsHeight(): ParamSetByUser {
        return sightsHeight
    }

    fun getZeroingRange(): ParamSetByUser {
        return zeroingRange
    }

    fun setClickValue(clickValue: ParamSetByUser) {
        this.clickValue = clickValue
    }

    fun setSightsHeight(sightsHeight: ParamSetByUser) {
        this.sightsHeight = sightsHeight
    }

    fun setZeroingRange(zeroingRange: ParamSetByUser) {
        this.zeroingRange = zeroingRange
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RifleInfo> = object : Parcelable.Creator<RifleInfo> {
            override fun createFromParcel(source: Parcel): RifleInfo = RifleInfo(source)
            override fun newArray(size: Int): Array<RifleInfo?> = arrayOfNulls(size)
        }
    }

}
