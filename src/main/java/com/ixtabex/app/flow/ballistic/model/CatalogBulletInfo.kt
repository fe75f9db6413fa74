/*
 * Holds one catalog bullet entry and supplies its drag data to the trajectory calculation. The
 * entry can also be stored in and restored from an Android Parcel. The shared ballistic fields
 * live in BulletInfo. Drag data is looked up from ballisticProfile's unit code each time it is
 * read, so changing ballisticProfile takes effect at once. The default profile has no unit, unlike
 * the G1 default in CatalogAmmunitionInfo.
 */
package com.ixtabex.app.flow.ballistic.model

import android.os.Parcel
import android.os.Parcelable

class CatalogBulletInfo(
    val tag: String = PresetsManager.TYPE_CATALOG_BULLET,
    var manufacturer: String = "",
    var name: String = "",
    var category: String = "",
    var ballisticCoefficient: ParamSetByUser = ParamSetByUser(),
    var ballisticProfile: ParamSetByUser = ParamSetByUser(),
    muzzleVelocity: ParamSetByUser = ParamSetByUser(Unit.METRE_PER_SECOND),
    weight: ParamSetByUser = ParamSetByUser(Unit.GRAIN),
    var catalogCaliber: String = "", //bullet caliber
    caliber: ParamSetByUser = ParamSetByUser(Unit.INCH),
    twistTypeLeft: ParamSetByUser = ParamSetByUser(),
    twistNumber: ParamSetByUser =  ParamSetByUser()
) : BulletInfo(
    muzzleVelocity,
    weight,
    caliber = caliber,
    twistTypeLeft = twistTypeLeft,
    twistNumber = twistNumber
), Parcelable {

    /**
     * The lookup runs on every access, so each read of cd, v, m or Sref repeats it.
     */
    private val ballisticTable: BallisticTable
        get() = BallisticTable.valueOf(ballisticProfile.unit.code)

    /**
     * Scales the table by 1 / ballistic coefficient, e.g. a table value of 0.3 with a coefficient
     * of 0.5 gives 0.6. A coefficient of 0 gives Infinity or NaN.
     */
    override val cd: DoubleArray
        get() = ballisticTable.cd.map { it / ballisticCoefficient.currentValue.toDouble() }.toDoubleArray()
    override val v: DoubleArray
        get() = ballisticTable.v
    override val description: String
        get() = "$manufacturer, $name, $catalogCaliber, ${weight.currentValue}"

    override val m: Double
        get() = ballisticTable.m

    override val Sref: Double
        get() = ballisticTable.sref

    /**
     * The write order must stay the same as the read order in constructor(source). Nested values
     * are written with flags 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tag)
        dest.writeString(manufacturer)
        dest.writeString(name)
        dest.writeString(category)
        dest.writeParcelable(ballisticCoefficient, 0)
        dest.writeParcelable(ballisticProfile, 0)
        dest.writeParcelable(muzzleVelocity, 0)
        dest.writeParcelable(weight, 0)
        dest.writeString(catalogCaliber)
        dest.writeParcelable(caliber, 0)
        dest.writeParcelable(twistTypeLeft, 0)
        dest.writeParcelable(twistNumber, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the fields back in the order writeToParcel stored them. A null at any position throws
     * at its !!.
     */
    constructor(source: Parcel) : this(
        source.readString()!!, // tag
        source.readString()!!, // manufacturer
        source.readString()!!, // name
        source.readString()!!, // category
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!, // ballisticCoefficient
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!, // ballisticProfile
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!, // muzzleVelocity
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!, // weight
        source.readString()!!, // catalogCaliber
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!, // caliber
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!, // twistTypeLeft
        source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!  // twistNumber
    )

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CatalogBulletInfo> = object : Parcelable.Creator<CatalogBulletInfo> {

            override fun newArray(size: Int): Array<CatalogBulletInfo?> {
                return arrayOfNulls(size)
            }

            // Delegates to the secondary constructor, which relies on the order used by
            // writeToParcel.
            override fun createFromParcel(source: Parcel): CatalogBulletInfo {
                return CatalogBulletInfo(source)
            }

        }

    }

}
