/*
 * Tests the wizard's state store with no UI. Actions are dispatched to WizardStateStore, the
 * resulting State is mapped to page props by toMainProps and toNetworksProps, and the test reads
 * what a subscriber receives. A subscriber gets the current state as it subscribes and every later
 * state until it unsubscribes, which is why seen.last() can be read right away.
 */
package com.ixtabex.app.flow.connection

import com.ixtabex.app.brand.NameMatcher
import com.ixtabex.app.flow.connection.wizard.state.DoneStep
import com.ixtabex.app.flow.connection.wizard.state.LocationStep
import com.ixtabex.app.flow.connection.wizard.state.NetworksInactiveStep
import com.ixtabex.app.flow.connection.wizard.state.NetworksStep
import com.ixtabex.app.flow.connection.wizard.state.State
import com.ixtabex.app.flow.connection.wizard.state.SuccessStep
import com.ixtabex.app.flow.connection.wizard.state.ValueConsumer
import com.ixtabex.app.flow.connection.wizard.state.WifiInactiveStep
import com.ixtabex.app.flow.connection.wizard.state.WifiStep
import com.ixtabex.app.flow.connection.wizard.state.WizardReset
import com.ixtabex.app.flow.connection.wizard.state.WizardSetLocationNeeded
import com.ixtabex.app.flow.connection.wizard.state.WizardSetNetworks
import com.ixtabex.app.flow.connection.wizard.state.WizardSetWifiOnOff
import com.ixtabex.app.flow.connection.wizard.state.WizardStateStore
import com.ixtabex.app.flow.connection.wizard.WizardMainProps
import com.ixtabex.app.flow.connection.wizard.toMainProps
import com.ixtabex.app.flow.connection.wizard.toNetworksProps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.ixtabex.app.flow.connection.wizard.state.WifiIdleState
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowScanResult

/**
 * Robolectric is needed only for the scan results, which are Android objects.
 */
@RunWith(RobolectricTestRunner::class)
class WizardStateStoreTest {

    @Test
    fun stepsGoLocationThenWifiThenNetworksAndAResetStartsClean() {
        val store = WizardStateStore()
        val seen = mutableListOf<WizardMainProps>()
        val unsubscribe = store.subscribe { seen += it.toMainProps() }
        // A fresh store needs location first, so the Wi-Fi and networks steps are both inactive.
        assertEquals(WizardMainProps(LocationStep(), WifiInactiveStep(), NetworksInactiveStep(), true, true), seen.last())
        store.dispatch(WizardSetLocationNeeded(false))
        // Once location is no longer needed, its step shows success and the Wi-Fi step becomes
        // active.
        assertEquals(WizardMainProps(SuccessStep(), WifiStep(), NetworksInactiveStep(), false, true), seen.last())
        store.dispatch(WizardSetWifiOnOff(true))
        // With Wi-Fi on, its step is done and the network list becomes active.
        assertEquals(WizardMainProps(SuccessStep(), DoneStep(), NetworksStep(), false, false), seen.last())
        // Location asked for again while Wi-Fi is on: the location page comes first.
        store.dispatch(WizardSetLocationNeeded(true))
        // The Wi-Fi step stays done while the networks step goes inactive again.
        assertEquals(WizardMainProps(LocationStep(), DoneStep(), NetworksInactiveStep(), true, false), seen.last())

        // Networks and loading are set just before the reset, so the reset has to clear them too.
        store.dispatch(WizardSetNetworks(null, false))
        store.dispatch(WizardReset())
        var state: State? = null
        store.subscribe { state = it }
        // WifiState kinds have no value equality: compare the rest and the kind.
        val fresh = State()
        assertEquals(fresh, state!!.copy(wifiState = fresh.wifiState))
        assertTrue(state!!.wifiState is WifiIdleState)
        // After unsubscribing, a dispatch no longer reaches seen, so its size stays the same.
        unsubscribe()
        val count = seen.size
        store.dispatch(WizardSetWifiOnOff(true))
        assertEquals(count, seen.size)
    }

    @Test
    fun onlyNetworksTheMatcherAcceptsAreSelectableAndComeFirst() {
        // Accepts any name that contains "Model".
        val matcher = object : NameMatcher { override fun matches(name: String) = name.contains("Model") }
        val picked = mutableListOf<String>()
        val scan = listOf("Cafe", "Model 26381 A1").map { ShadowScanResult.newInstance(it, "00:11:22:33:44:55", "", -40, 2412) }
        val props = State(wifiNetworks = scan, isLoading = false).toNetworksProps(matcher, ValueConsumer<String> { picked += it })
        // Matched networks come before the rest, whatever the scan order. A rejected network has a
        // null onSelect, so its row cannot pick it.
        assertEquals(listOf("Model 26381 A1", "Cafe"), props.networkItemsProps.map { it.networkName })
        assertNull(props.networkItemsProps[1].onSelect)
        // Selecting hands the network's name to the consumer.
        props.networkItemsProps[0].onSelect!!.invoke()
        assertEquals(listOf("Model 26381 A1"), picked)
    }
}
