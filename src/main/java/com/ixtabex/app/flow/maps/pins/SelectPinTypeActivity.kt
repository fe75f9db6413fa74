/*
 * Lists the pin types from the shared maps store and lets the user confirm one. While resumed it
 * subscribes to the store and rebuilds the list adapter from each state; the save menu item
 * dispatches the store's currently selected type as PinTypeSelected and closes the screen.
 */
package com.ixtabex.app.flow.maps.pins

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ListView

import com.ixtabex.app.AppIds.ViewIds
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.flow.maps.events.PinTypeSelected
import com.ixtabex.app.flow.maps.store.MapState
import com.ixtabex.app.flow.maps.store.MapsEventBus.MapsDispatcherHelper

class SelectPinTypeActivity : BaseActivity() {

    private var unsubscribe: (() -> Unit)? = null
    private var viewCache: HashMap<Int, View>? = null

    override fun screenName(): String = "Pin Select Type"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pins_select_type)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean =
            if (item?.itemId == R.id.menuSave) {
                // The type sent is the one already held in the store's pin type selection; the
                // list itself is not read here.
                MapsDispatcherHelper.dispatch(
                    PinTypeSelected(
                        MapsDispatcherHelper.currentState().pinTypeSelection().selectedType()
                    )
                )
                finish()
                true
            } else super.onOptionsItemSelected(item)

    override fun onResume() {
        super.onResume()

        // Subscribed only between onResume and onPause, so no updates reach the list while paused.
        unsubscribe = MapsDispatcherHelper.subscribe { mapState: MapState ->
            showPinTypes(PinStateFactory.createPinTypeState(mapState, this@SelectPinTypeActivity))
        }
    }

    override fun onPause() {
        super.onPause()
        unsubscribe?.invoke()
    }

    private fun showPinTypes(pinTypeState: PinTypeState) {
        (findViewCached(ViewIds.pinTypes) as ListView).let {
            // A new adapter is set for each state, replacing the previous list contents.
            it.adapter = PinTypeAdapter(this, pinTypeState.types())
        }
    }

    private fun findViewCached(id: Int): View {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        // Each id is looked up with findViewById once, then served from the cache.
        return viewCache!!.getOrPut(id) { findViewById(id) }
    }
}
