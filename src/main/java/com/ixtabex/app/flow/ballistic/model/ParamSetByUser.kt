/*
 * Holds a user-entered value as text together with a Unit and flattens both into a Parcel. CREATOR
 * rebuilds it through the Parcel constructor, which reads the fields in the same order
 * writeToParcel wrote them.
 */
package com.ixtabex.app.flow.ballistic.model

import android.os.Parcel
import android.os.Parcelable

class ParamSetByUser() : Parcelable {
    var unit: Unit = Unit.RAW
    var currentValue: String = "0.00"

    constructor(unit: Unit = Unit.RAW, currentValue: String = "0.00"): this() {
        this.unit = unit
        this.currentValue = currentValue
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Unit is stored by its ordinal, so decoding depends on the Unit constant order being the
        // same when the parcel is read as when it was written.
        dest.writeInt(unit.ordinal)
        dest.writeString(currentValue)
    }

    override fun describeContents() = 0

    constructor(source: Parcel): this() {
        unit = Unit.values()[source.readInt()]
        // currentValue is never null when written, so the !! expects a string here and throws if
        // the parcel holds null.
        currentValue = source.readString()!!
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParamSetByUser> = object : Parcelable.Creator<ParamSetByUser> {
            override fun createFromParcel(source: Parcel): ParamSetByUser {
                return ParamSetByUser(source)
            }
            override fun newArray(size: Int): Array<ParamSetByUser?> {
                return arrayOfNulls(size)
            }
        }
    }
}
