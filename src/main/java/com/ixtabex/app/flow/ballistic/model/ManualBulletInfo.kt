/*
 * Describes a user-entered bullet whose drag data comes from the standard ballistic table named by
 * its profile unit. The table's drag coefficients are divided by the user's ballistic coefficient.
 * It is Parcelable, so the Parcel constructor and writeToParcel must keep the same field order:
 * tag, coefficient, profile, then the six BulletInfo parameters.
 */
package com.ixtabex.app.flow.ballistic.model

import android.os.Parcel
import android.os.Parcelable

class ManualBulletInfo(
    val tag: String? = PresetsManager.TYPE_MANUAL_BULLET,
    var ballisticCoefficient: ParamSetByUser? = ParamSetByUser(),
    var ballisticProfile: ParamSetByUser? = ParamSetByUser(Unit.G1),
    muzzleVelocity: ParamSetByUser? = ParamSetByUser(Unit.METRE_PER_SECOND, "980.00"),
    weight: ParamSetByUser? = ParamSetByUser(Unit.GRAIN, "100.00"),
    length: ParamSetByUser? = ParamSetByUser(Unit.MILLIMETRE, "10.00"),
    caliber: ParamSetByUser? = ParamSetByUser(Unit.MILLIMETRE, "7.62"),
    twistTypeLeft: ParamSetByUser? = ParamSetByUser(),
    twistNumber: ParamSetByUser? = ParamSetByUser()
) : BulletInfo(muzzleVelocity!!, weight!!, length!!, caliber!!, twistTypeLeft!!, twistNumber!!), Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null parcelable for any of
     * the six base parameters fails at the !! assertions.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader),
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader),
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader),
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader),
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader),
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader),
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader),
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)
    )

    /**
     * The table is picked once, at construction. A later change to ballisticProfile does not
     * switch it, and a unit code that matches no constant makes valueOf throw
     * IllegalArgumentException.
     */
    private val ballisticTable: BallisticTable = BallisticTable.valueOf(ballisticProfile!!.unit.code)

    override val m: Double
        get() = ballisticTable.m

    /**
     * Recomputed on each access by parsing currentValue. For example, a table value of 0.5 with
     * coefficient "0.25" gives 2.0. Non-numeric text throws, and "0" gives Infinity.
     */
    override val cd: DoubleArray
        get() = ballisticTable.cd
            .map { it / ballisticCoefficient!!.currentValue.toDouble() }
            .toDoubleArray()

    override val Sref: Double
        get() = ballisticTable.sref

    override val v: DoubleArray
        get() = ballisticTable.v

    /**
     * Write order must stay in step with the Parcel constructor, or the fields are read back into
     * the wrong slots.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(tag)
        writeParcelable(ballisticCoefficient, 0)
        writeParcelable(ballisticProfile, 0)
        writeParcelable(muzzleVelocity, 0)
        writeParcelable(weight, 0)
        writeParcelable(length, 0)
        writeParcelable(caliber, 0)
        writeParcelable(twistTypeLeft, 0)
        writeParcelable(twistNumber, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ManualBulletInfo> = object : Parcelable.Creator<ManualBulletInfo> {
            override fun createFromParcel(source: Parcel): ManualBulletInfo = ManualBulletInfo(source)
            override fun newArray(size: Int): Array<ManualBulletInfo?> = arrayOfNulls(size)
        }
    }
}
