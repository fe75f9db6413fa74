/*
 * Decides which maps screen to show each time the fragment resumes, based on the entry state from
 * AppComponent. Depending on that state, it swaps the content container to a user-name screen, a
 * GPS check or the map. Otherwise it keeps its own welcome layout, whose buttons open the login
 * and register activities. The map case also dispatches a show-map event on MapsEventBus and
 * starts the sync manager before the swap.
 */
package com.ixtabex.app.flow.maps.entrance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import butterknife.OnClick

import com.ixtabex.app.R
import com.ixtabex.app.base.BaseFragment
import com.ixtabex.app.flow.maps.core.MapsEntryState
import com.ixtabex.app.flow.maps.core.MapsEventBus
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.mainflow.CheckGpsFragment
import com.ixtabex.app.flow.maps.mainflow.MapShowFragment
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.util.di.AppComponent

class MapsMainFragment : BaseFragment(){

    override fun getLayoutResId(): Int {
        return R.layout.fragment_maps_welcome
    }

    override fun getScreenName(): String {
        return "Maps"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches this fragment to the host navigator once its view exists, using hostTag.
        HostActivity.HostNavigator.attach(this, hostTag)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = activity as AppCompatActivity
        val actionBar = activity.supportActionBar
        // The cast assumes the host is an AppCompatActivity, and the safe call leaves the title
        // unset when there is no support action bar.
        actionBar?.title = getString(R.string.Functions_Map)
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so coming back from the login or register activity reads the
        // entry state again. A detached fragment has no activity and skips all of it.
        val activity = this.activity ?: return
        val context: Context = activity
        val appComponent = AppComponent.from(context)
        when( appComponent.getEntryState(context) ){
            // Nothing is replaced here, so this fragment's welcome layout with its login and
            // register buttons stays on screen.
            MapsEntryState.NoToken -> {

            }
            MapsEntryState.NeedSetName -> {
                activity.supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.theContent, SetUserNameFragment(), "")
                        .commit()
            }
            MapsEntryState.NeedGpsPermission -> {
                activity.supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.theContent, CheckGpsFragment(), "")
                        .commit()
            }
            MapsEntryState.NeedShowMap -> {
                // Map settings and the current position are read at this moment and sent on the
                // bus before MapShowFragment is put in place.
                MapsEventBus.MapsDispatcherHelper.dispatch(
                    MapEvents.ShowMapAction(AppComponent.from(context).mapSettings(),
                            AppComponent.from(context).positionProvider().currentPosition())
                )
                this.context?.let {
                    AppComponent.from(it).syncManager().start(it)
                }
                activity.supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.theContent, MapShowFragment(), "")
                        .commit()
            }
        }

    }

    @OnClick(R.id.btnLogin)
    fun onLoginClick(){
        startActivity(Intent(context, LoginActivity::class.java))
    }

    @OnClick(R.id.btnRegister)
    fun onRegisterClick(){
        startActivity(Intent(context, RegisterActivity::class.java))
    }
}
