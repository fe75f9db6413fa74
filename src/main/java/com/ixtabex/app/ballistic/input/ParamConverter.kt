/*
 * Adjusts a Param's per-unit limits from user input. Entry 0 of unitsInfo holds the metre-based
 * value and entry 1 the foot/yard one. applyUserValue doubles a velocity into the maximum of its
 * own unit and mirrors it, rounded, into the other entry. It changes the given Param and returns
 * that same Param. setZeroRangeDefaults halves a range into the zero-range maximum and capped
 * defaults.
 */
package com.ixtabex.app.ballistic.input

import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.ParamSetByUser
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.model.UnitConverter

object ParamConverter {

    private const val UNSET_VALUE = -1.0

    /**
     * If user is null or has no value, the !! in setVelocityMaxes throws NullPointerException. A
     * unit other than the two velocity units throws IllegalArgumentException.
     */
    fun applyUserValue(param: Param, user: ParamSetByUser?):Param{
        setVelocityMaxes(param,user?.currentValue?.toDouble(),user?.unit)
        return param
    }

    // The maximum velocity is twice the user's value, mirrored into the other unit system
    private fun setVelocityMaxes(
        param: Param,
        value: Double?,
        unit: Unit?
    ) {
        val currentValue = value!!
        // For example, 400 entered in METRE_PER_SECOND sets max 800 in entry 0. Entry 1 gets the
        // converted 800, rounded to a whole number.
        val bulletVelocity = currentValue * 2
        var convertedValue = 0.0
        when (unit) {
            Unit.METRE_PER_SECOND -> {
                param.unitsInfo[0].max = bulletVelocity
                convertedValue = UnitConverter.convertMetreToYard(bulletVelocity)
                param.unitsInfo[1].max = Math.round(convertedValue).toDouble()
            }
            Unit.FOOT_PER_SECOND -> {
                param.unitsInfo[1].max = bulletVelocity
                convertedValue = UnitConverter.convertYardToMetre(bulletVelocity)
                param.unitsInfo[0].max = Math.round(convertedValue).toDouble()
            }
            else -> {
                throw IllegalArgumentException("velocity wasn't saved")
            }
        }
    }

    // Half of the given range becomes the maximum zero range; defaults are capped at 100 m / 109 yd
    fun setZeroRangeDefaults(param:Param, rangeValueM:Int, rangeValueY:Int){
        if(param == Param.ZERO_RANGE){
            var conevertedM = UNSET_VALUE
            var conevertedY = UNSET_VALUE
            var maxZeroIndication = 100
            // -1 marks the metre range as missing, so the yard range is halved and converted back
            // instead. floor keeps both results whole.
            if(rangeValueM != -1){
                conevertedM = Math.floor(rangeValueM.toDouble()/2.0)
                conevertedY = Math.floor(UnitConverter.convertMetreToYard(conevertedM))
            } else{
                conevertedY = Math.floor(rangeValueY.toDouble()/2.0)
                conevertedM = Math.floor(UnitConverter.convertYardToMetre(conevertedY))
            }
            // For example, a rangeValueM of 300 gives 150 m, which is over the cap, so the default
            // is 100 while the max stays 150. A rangeValueM of 150 gives 75 for both.
            if(conevertedM < maxZeroIndication){
                param.unitsInfo[0].defaultValue = conevertedM.toInt()
            } else {
                param.unitsInfo[0].defaultValue = maxZeroIndication
            }
            maxZeroIndication = 109
            if(conevertedY < maxZeroIndication){
                param.unitsInfo[1].defaultValue = conevertedY.toInt()
            } else {
                param.unitsInfo[1].defaultValue = maxZeroIndication
            }
            param.unitsInfo[0].max = conevertedM.toInt().toDouble()
            param.unitsInfo[1].max = conevertedY.toInt().toDouble()
        }
    }
}
