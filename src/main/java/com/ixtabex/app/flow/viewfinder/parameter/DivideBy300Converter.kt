/*
 * ValueModifier dividing by 300 with truncation, so 599 gives 1.
 */
package com.ixtabex.app.flow.viewfinder.parameter

object DivideBy300Converter : ValueModifier {
    override fun modify(value: Int): Int {
        return value / 300
    }
}
