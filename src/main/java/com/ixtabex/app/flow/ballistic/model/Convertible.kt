/*
 * Contract for converting a value from one Unit to another.
 */
package com.ixtabex.app.flow.ballistic.model

interface Convertible {
    fun convert(value: Double, unitIn: Unit, unitOut: Unit) : Double
}
