/*
 * Maps raw values, starting at start and spaced by step, onto equal cells of min..max and back,
 * using integer division.
 */
package com.ixtabex.app.flow.viewfinder.parameter

class SteppedRange(
    val min: Int,
    val max: Int,
    val start: Int,
    end: Int,
    private val step: Int
) {
    private val count = ((end - start) / step) + 1
    /**
     * min 0, max 99, start 0, end 40, step 10 gives count 5 and cellSize 20; toRange(30) is 60 and
     * toRaw(60) is 30.
     */
    private val cellSize = (max - min + 1) / count

    fun toRange(raw: Int): Int {
        return ((raw - start) / step) * cellSize + min
    }

    fun toRaw(range: Int): Int {
        return ((range - min) / cellSize) * step + start
    }
}
