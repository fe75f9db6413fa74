/*
 * Forwards each click on its view to the pin state's selectTypeAction, executed with Unit.
 */
package com.ixtabex.app.flow.maps.pins

import android.view.View

internal class PinTypeClickListener(private val pinState: PinState): View.OnClickListener {
    override fun onClick(v: View?) {
        pinState.selectTypeAction().execute(Unit)
    }
}
