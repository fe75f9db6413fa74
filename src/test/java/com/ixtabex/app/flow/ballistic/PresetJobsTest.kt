/*
 * Tests the preset side of the ballistic feature through BallisticScreens: presets made by hand or
 * from the bullet catalog, the checks on a preset's name, selecting, renaming and deleting rows,
 * the value picker, and leaving an edit through the drawer. The catalog is a separate activity,
 * built from the intent the bullet step starts. openCatalog waits for the catalog's list adapter
 * before any row is used. Dialog fragments are found in the fragment managers and confirmed or
 * dismissed through their buttons.
 */
package com.ixtabex.app.flow.ballistic

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.ixtabex.app.R
import com.ixtabex.app.ballistic.host.BallisticWelcomeFragment
import com.ixtabex.app.flow.ballistic.list.PresetListFragment
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.wizard.BCWizardFragment
import com.ixtabex.app.flow.ballistic.wizard.bullet.SetBulletFragment
import com.ixtabex.app.flow.ballistic.wizard.bullet.catalog.BulletCatalogActivity
import com.ixtabex.app.flow.ballistic.wizard.bullet.catalog.CatalogFragment
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.util.BcPickerDialogFragment
import com.ixtabex.app.util.FilterDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The ballistic host, preset list, preset wizard, bullet catalog and value picker, from the home tile. */
@RunWith(RobolectricTestRunner::class)
class PresetJobsTest : BallisticScreens() {
    @Test
    fun welcomeTurnsIntoTheListAfterAPresetMadeByHandThatIsKeptAfterARestart() {
        val host = openBallistic()
        assertTrue(host.screen() is BallisticWelcomeFragment)
        host.makeManualPreset("Hunting")
        assertTrue(host.screen() is PresetListFragment)
        assertTrue(host.texts.contains("Hunting"))

        // A second openBallistic builds new activities, so the preset shown there was kept rather
        // than held by the first screen.
        val again = openBallistic()
        assertTrue(again.screen() is PresetListFragment)
        assertTrue(again.texts.contains("Hunting"))
    }

    @Test
    fun aBulletChosenFromTheFilteredCatalogReachesTheBulletStepAndThePreset() {
        val host = openBallistic()
        val (catalog, ammo) = openCatalog(host)
        val list = ammo.recyclerView

        // The manufacturer filter and then the caliber filter are applied, idling after each, and
        // exactly one bullet must remain.
        for ((label, choice) in listOf(R.id.manufacturer_tv to "Federal", R.id.caliber_tv to ".308 Win")) {
            filter(catalog, ammo, label, choice)
            idle()
        }
        assertEquals(1, list.adapter!!.itemCount)
        // Laid out again after filtering, so the remaining row has a view holder to click.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        // Choosing a bullet finishes the catalog. Its name and coefficient then show on the bullet
        // step, with the coefficient as the first token.
        assertTrue(catalog.isFinishing)

        val bulletStep = host.step()
        assertTrue(bulletStep.text(R.id.bc_catalog_bullet_name).contains("Gold Medal"))
        assertEquals("0.505", bulletStep.text(R.id.bcCoeff_field_textView).split(" ")[0])
        host.rifleWeatherAndName("Match")
        assertTrue(host.texts.contains("Match"))
    }

    @Test
    fun aTapOnACatalogRowWhileAFilterIsBeingAppliedIsIgnored() {
        val host = openBallistic()
        val (catalog, ammo) = openCatalog(host)
        val list = ammo.recyclerView
        // The row is taken before filtering and clicked after the filter choice and one idle; the
        // tap must not finish the catalog.
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView

        filter(catalog, ammo, R.id.manufacturer_tv, "Federal")
        idle()
        row.performClick()
        assertFalse(catalog.isFinishing)
    }

    @Test
    fun aCatalogBulletsVelocityInFeetPerSecondStillSetsTheZeroRangeLimitAfterGoingBackToIt() {
        val host = openBallistic()
        val ammo = openCatalog(host).second
        ammo.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); idle()
        (host.step() as SetBulletFragment).onValuePicked("2700", Unit.FOOT_PER_SECOND, Param.VELOCITY)
        // With the velocity given in ft/s, the test goes next, back to the bullet step through
        // bc_set_bullet, and next again before opening the zero range picker.
        host.menu(R.id.next)
        host.screen().click(R.id.bc_set_bullet)
        host.menu(R.id.next)

        host.step().click(R.id.rifle_zero_range_tv)
        // single() also checks that only one picker is open.
        val picker = host.step().childFragmentManager.fragments.filterIsInstance<BcPickerDialogFragment>().single()
        // half of 2700 ft/s taken as yards, in metres: 1350 yd = 1234 m
        assertEquals(1234, picker.dialog!!.findViewById<NumberPicker>(R.id.first_numberPicker).maxValue)
    }

    @Test
    fun theNameStepRefusesAnEmptyNameAndANameInUse() {
        val host = openBallistic()
        host.makeManualPreset("Hunting")
        // An empty name keeps the wizard on the name step and shows a toast. Entering an existing
        // name then shows the other toast, and the wizard stays.
        host.makeManualPreset("")
        assertEquals(app.getString(R.string.BallisticCalc_Wizard_Error_NameShouldNotBeEmpty), ShadowToast.getTextOfLatestToast())
        host.step().requireView().findViewById<EditText>(R.id.bc_preset_name).setText("Hunting")
        host.menu(R.id.next)
        assertEquals(app.getString(R.string.BallisticCalc_Wizard_Error_NameIsAlreadyInUse), ShadowToast.getTextOfLatestToast())
        assertTrue(host.screen() is BCWizardFragment)
    }

    @Test
    fun selectRenameAndDeleteAPresetWithTheCalculatorItemOnlyForASelection() {
        val host = openBallistic()
        host.makeManualPreset("Hunting")
        host.makeManualPreset("Target")
        val list = host.screen() as PresetListFragment
        // The calculator item stays disabled until a row is selected.
        val start = shadowOf(host).optionsMenu.findItem(R.id.bc_start_calculator)
        assertFalse(start.isEnabled)

        // Row 1 is Target, the second preset made.
        list.row(1).findViewById<View>(R.id.theRoot).performClick(); idle()
        assertTrue(start.isEnabled)
        list.row(1).findViewById<View>(R.id.bc_preset_more).performClick(); idle()
        popupChoose(R.id.bc_preset_rename)
        val rename = list.childFragmentManager.fragments.filterIsInstance<AppCompatDialogFragment>().single()
        rename.dialog!!.findViewById<EditText>(R.id.bc_preset_name).setText("Varmint")
        rename.ok()
        assertEquals(listOf("Hunting", "Varmint"), list.names())

        list.row(1).findViewById<View>(R.id.bc_preset_more).performClick(); idle()
        popupChoose(R.id.bc_preset_delete)
        // last() takes the newest dialog fragment, the delete confirmation.
        list.childFragmentManager.fragments.filterIsInstance<AppCompatDialogFragment>().last().ok()
        assertEquals(listOf("Hunting"), list.names())
        // Deleting the selected preset disables the calculator item again.
        assertFalse(start.isEnabled)
    }

    @Test
    fun aPickedValueReachesItsFieldInTheUnitLeftOnTheWheel() {
        val host = openBallistic()
        host.menu(R.id.bc_set_calculator)
        val step = host.step()
        step.click(R.id.bc_velocity_textView)
        val picker = step.childFragmentManager.fragments.filterIsInstance<BcPickerDialogFragment>().single()
        val first = picker.dialog!!.findViewById<NumberPicker>(R.id.first_numberPicker)
        // The wheel is set to 5 and the picker's raw value is read before OK. The field must show
        // it as a whole number followed by m/s; for example, "823.0" becomes "823 m/s".
        first.value = 5
        val picked = picker.coeffPicker.rawValue.toDouble().toInt()
        picker.ok()
        assertEquals("$picked m/s", step.text(R.id.bc_velocity_textView))
    }

    @Test
    fun leavingAnEditThroughTheDrawerAsksFirstAndTheAlertGoesWithTheWizard() {
        val host = openBallistic()
        host.makeManualPreset("Hunting")
        val list = host.screen() as PresetListFragment
        list.row(0).findViewById<View>(R.id.theRoot).performClick(); idle()
        list.row(0).findViewById<View>(R.id.bc_preset_more).performClick(); idle()
        // Edit from the row's popup opens the wizard.
        popupChoose(R.id.bc_preset_edit)
        assertTrue(host.screen() is BCWizardFragment)

        // Home from the drawer during an edit shows an alert and leaves the host running; the
        // alert's negative button is then pressed.
        host.navigationView.menu.performIdentifierAction(R.id.goToHome, 0); idle()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.isShowing && !host.isFinishing)
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); idle()

        // Back returns to the list, and from there Home finishes the host with no alert.
        host.onBackPressed(); idle()
        assertTrue(host.screen() is PresetListFragment)
        host.navigationView.menu.performIdentifierAction(R.id.goToHome, 0); idle()
        assertTrue(host.isFinishing)
    }

    /** Opens the bullet catalog from a new preset's bullet step and waits for its ammunition list, laid out. */
    private fun openCatalog(host: HostActivity): Pair<BulletCatalogActivity, CatalogFragment> {
        host.menu(R.id.bc_set_calculator)
        host.step().click(R.id.bullets_ammunitions_rootLayout)
        val catalogIntent = shadowOf(host).nextStartedActivity
        assertEquals(BulletCatalogActivity::class.java.name, catalogIntent.component!!.className)
        val catalog = Robolectric.buildActivity(BulletCatalogActivity::class.java, catalogIntent).setup().get()
        val ammo = catalog.supportFragmentManager.fragments.filterIsInstance<CatalogFragment>().first()
        val list = ammo.recyclerView
        // Polls up to 101 times, idling and sleeping 50 ms each time, about 5 s at most, until the
        // list has an adapter. The loop ends either way.
        for (i in 0..100) { idle(); if (list.adapter != null) break; Thread.sleep(50) }
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return catalog to ammo
    }

    /** Picks a choice in the filter dialog that the label opens. */
    private fun filter(catalog: BulletCatalogActivity, ammo: CatalogFragment, label: Int, choice: String) {
        ammo.click(label)
        val filter = catalog.supportFragmentManager.fragments.filterIsInstance<FilterDialogFragment>().last()
        val choices = filter.dialog!!.findViewById<android.widget.ListView>(R.id.filters_listView)
        // The position whose adapter item equals the choice text is clicked; first() throws if no
        // entry matches.
        shadowOf(choices).performItemClick((0 until choices.adapter.count).first { choices.adapter.getItem(it) == choice })
    }
}
