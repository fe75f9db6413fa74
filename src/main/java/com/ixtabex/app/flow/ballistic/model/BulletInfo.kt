/*
 * Abstract Parcelable holding user-entered bullet parameters. Subclasses supply the v and cd
 * arrays and may override description, Sref and m. toNative converts length, caliber and weight,
 * passes them with the arrays and constants to a native constructor, and wraps the returned handle
 * in NativeBullet, which the caller must free. Parcel writing and reading handle the six
 * parameters in one fixed order, so both sides must change together.
 */
package com.ixtabex.app.flow.ballistic.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtabex.app.util.extensions.convertToBaseUnit

abstract class BulletInfo protected constructor(
        var muzzleVelocity: ParamSetByUser = ParamSetByUser(Unit.METRE_PER_SECOND),
        var weight: ParamSetByUser = ParamSetByUser(Unit.GRAIN),
        var length: ParamSetByUser = ParamSetByUser(Unit.INCH),
        var caliber: ParamSetByUser = ParamSetByUser(Unit.INCH),
        var twistTypeLeft: ParamSetByUser = ParamSetByUser(Unit.LEFT),
        var twistNumber: ParamSetByUser = ParamSetByUser(currentValue = "12.00")
) : Parcelable {

    abstract val v: DoubleArray

    abstract val cd: DoubleArray
    open val description: String
        get() = "default description"

    /**
     * Sref and m are handed unchanged to nativeMakeBullet. A subclass that overrides them changes
     * what the native bullet receives.
     */
    protected open val Sref: Double = 0.00050670747
    protected open val m: Double = 0.453592

    /**
     * Reads the six parameters in exactly the order writeToParcel writes them. A null read throws
     * at !!.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!,
            source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!,
            source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!,
            source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!,
            source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!,
            source.readParcelable<ParamSetByUser>(ParamSetByUser::class.java.classLoader)!!
    )

    // Bullet dimensions are passed to the native side only for system 1; otherwise they are zero.
    internal fun toNative(system: Int): NativeBullet {
        val bulletL: Double
        val bulletD: Double
        val bulletM: Double
        if (system == 1) {
            // Passes true as the third conversion argument, whereas Ballistics passes false for
            // its values.
            bulletL = convertToBaseUnit(length.currentValue!!.toDouble(), length.unit, true)
            bulletD = convertToBaseUnit(caliber.currentValue!!.toDouble(), caliber.unit, true)
            bulletM = convertToBaseUnit(weight.currentValue!!.toDouble(), weight.unit, true)
        } else {
            bulletL = .0
            bulletD = .0
            bulletM = .0
        }
        // Returns a Long handle to native memory, which NativeBullet wraps. Each call allocates a
        // new one.
        val natBulletInstance = nativeMakeBullet(
                v,
                cd,
                bulletL,
                bulletD,
                bulletM,
                m,
                Sref)

        return NativeBullet(natBulletInstance)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeParcelable(muzzleVelocity, 0)
            writeParcelable(weight, 0)
            writeParcelable(length, 0)
            writeParcelable(caliber, 0)
            writeParcelable(twistTypeLeft, 0)
            writeParcelable(twistNumber, 0)
        }
    }

    /**
     * Resolves against the library loaded in the Ballistics initializer, so that load must happen
     * before toNative is called.
     */
    private external fun nativeMakeBullet(v: DoubleArray, cd: DoubleArray, length: Double, diameter: Double, weight: Double, m: Double, Sref: Double): Long
}
