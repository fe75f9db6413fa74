/*
 * ValueModifier that returns every input unchanged, for values needing no scaling.
 */
package com.ixtabex.app.flow.viewfinder.parameter

object IdentityConverter : ValueModifier {
    override fun modify(value: Int): Int {
        return value
    }
}
