/*
 * Shows a radio group for the user's distance unit, checks the button for the cached current
 * user's unit, and sends each new choice to the server through a loader. applyProps checks the
 * matching button before it installs the change listener, so the initial check never triggers a
 * save. Each change that differs from the last sent unit puts the unit in a Bundle and restarts
 * the loader, and UnitsLoader calls setUnits in the background. handleResult shows any error and,
 * when a user comes back, dispatches a map event and marks the result OK.
 */
package com.ixtabex.app.flow.maps.profile

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.widget.Toast
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity3
import com.ixtabex.app.flow.livestream.BaseRemoteLoader
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.common.ErrorMessages
import com.ixtabex.app.flow.maps.common.MapsEventBus
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.flow.maps.network.ResponseUserMe
import com.ixtabex.app.util.common.AppComponent
import kotlinx.android.synthetic.main.activity_maps_metric_units.*

class SetMetricUnitsActivity : BaseActivity3(), LoaderManager.LoaderCallbacks<RemoteResult<ResponseUserMe>> {
    override fun getLoaderId() = 101

    private val selectedValueKey = "keySelectedValue"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps_metric_units)
        loadProfile()
    }

    private fun loadProfile() {
        AppComponent.from(this).currentUser()?.let { user ->
            buildProps(user).let { props -> applyProps(props) }
        }
    }

    private fun applyProps(props: MetricUnitsProps) {
        // Units are coded 1 for kilometres and 2 for miles; any other stored value leaves both
        // buttons unchecked.
        when (props.metricUnitSelected) {
            1 -> unitKilometer.isChecked = true
            2 -> unitMile.isChecked = true
            else -> {
            }
        }

        // The listener closure below captures this local and updates it on each save. For example,
        // with 1 loaded, choosing miles sends 2, and a second callback that still reads 2 sends
        // nothing.
        var lastSentUnit = props.metricUnitSelected
        rgMetricUnits.setOnCheckedChangeListener { _, checkedId ->
            val selected = readSelectedUnit()
            // This compares against the unit last sent to the server, or the loaded one if none
            // has been sent yet.
            if (selected != lastSentUnit) {
                lastSentUnit = selected
                saveSettings()
            }
        }
    }

    // restartLoader replaces any earlier load with the same id, so the newest selection is the one
    // sent.
    private fun saveSettings() {
        val args = Bundle()
        args.putInt(selectedValueKey, readSelectedUnit())
        supportLoaderManager.restartLoader(getLoaderId(), args, this)
        showLoading()
    }

    // Returns 0 when neither button is checked, the same case that applyProps leaves unchecked.
    private fun readSelectedUnit(): Int = when {
        unitKilometer.isChecked -> 1
        unitMile.isChecked -> 2
        else -> 0
    }

    private fun buildProps(user: ResponseUserMe) = MetricUnitsProps(user.dimension)

    data class MetricUnitsProps(
            val metricUnitSelected: Int
    )

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<ResponseUserMe>> {
        // A missing Bundle falls back to unit 0.
        val unit = args?.getInt(selectedValueKey) ?: 0
        @Suppress("UNCHECKED_CAST")
        return UnitsLoader(this, unit) as Loader<RemoteResult<ResponseUserMe>>
    }

    // The class is nested, not inner, so it holds no implicit reference to the activity. It keeps
    // only the unit passed in when the loader was created.
    class UnitsLoader(context: Context, private val unit: Int) : BaseRemoteLoader<RemoteResult<ResponseUserMe>>(context) {
        override fun loadInBackground(): RemoteResult<ResponseUserMe> = fetchUnits()

        fun fetchUnits(): RemoteResult<ResponseUserMe> {
            return AppComponent.from(context).userApi().setUnits(unit)
        }
    }

    override fun onLoadFinished(loader: Loader<RemoteResult<ResponseUserMe>>, data: RemoteResult<ResponseUserMe>) = handleResult(loader, data)

    fun handleResult(loader: Loader<RemoteResult<ResponseUserMe>>, data: RemoteResult<ResponseUserMe>) {
        hideLoading()
        // Error and value are handled independently, so a result that carries both would show the
        // toast and still dispatch the event.
        data.error?.let { error -> Toast.makeText(this, ErrorMessages.localize(this, error.message), Toast.LENGTH_SHORT).show() }
        data.value?.let { user ->
            MapsEventBus.dispatch(MapEvents.ShowMapAction(user, AppComponent.from(this).userApi().getMapSettings()))
            // Marks success for the caller but does not finish, so the user can keep changing the
            // unit.
            setResult(Activity.RESULT_OK)
        }
    }

    override fun onLoaderReset(loader: Loader<RemoteResult<ResponseUserMe>>) {
    }

}
