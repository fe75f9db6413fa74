/*
 * Shared base for the ballistic tests. openBallistic opens the home screen, clicks its ballistic
 * tile and builds HostActivity from the intent that click started. The extension helpers then
 * reach the current screen, the wizard step inside it and the picker dialogs. Each helper that
 * clicks ends with idle(), so fragment transactions and dialogs posted by the click exist before
 * the next lookup. The @Before step sets a fixed Android ID and an accepted privacy policy before
 * openBallistic builds any activity.
 */
package com.ixtabex.app.flow.ballistic

import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import com.ixtabex.app.AppStart
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.ballistic.host.BallisticHostFragment
import com.ixtabex.app.ballistic.host.BallisticWelcomeFragment
import com.ixtabex.app.flow.ballistic.list.PresetListFragment
import com.ixtabex.app.flow.ballistic.wizard.BCWizardFragment
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.util.AppPreferences
import com.ixtabex.app.util.BcPickerDialogFragment
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Drives the ballistic screens the way a user does, from the home screen's tile. */
abstract class BallisticScreens {
    protected val app get() = RuntimeEnvironment.getApplication()
    /**
     * Runs every task queued on the main looper so far.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun phone() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
    }

    /** Home screen -> Ballistic tile -> host. */
    protected fun openBallistic(): HostActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<TextView>(ViewIds.toBallisticCalc).performClick()
        // Robolectric records the started intent rather than launching the activity, so the host
        // is built from it here.
        val host = Robolectric.buildActivity(HostActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        return host
    }

    protected val HostActivity.texts get() = AppStart.shownTexts(window.decorView)
    /**
     * The current screen sits two fragment managers down: the host fragment in theContent, then
     * its child in ballistic_calc_container. Any other fragment there makes the cast throw.
     */
    protected fun HostActivity.screen(): Fragment = (supportFragmentManager.findFragmentById(R.id.theContent) as BallisticHostFragment)
            .childFragmentManager.findFragmentById(R.id.ballistic_calc_container)!!
    /**
     * Valid only while the screen is the wizard; otherwise the cast throws.
     */
    protected fun HostActivity.step(): Fragment = (screen() as BCWizardFragment).childFragmentManager.findFragmentById(R.id.bc_wizard_content)!!
    protected fun Fragment.click(id: Int) { requireView().findViewById<View>(id).performClick(); idle() }
    protected fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    protected fun AppCompatDialogFragment.ok() { (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle() }
    protected fun HostActivity.menu(id: Int) { shadowOf(this).clickMenuItem(id); idle() }

    /** Clicks a field of the current step; [wheel] turns the picker's first wheel before OK. */
    protected fun HostActivity.pick(field: Int, wheel: Int? = null) {
        val step = step()
        step.click(field)
        // The newest picker is taken, in case earlier ones are still in the child fragment
        // manager.
        val picker = step.childFragmentManager.fragments.filterIsInstance<BcPickerDialogFragment>().last()
        // Without a wheel value, OK accepts whatever value the picker opened with.
        if (wheel != null) picker.dialog!!.findViewById<NumberPicker>(R.id.first_numberPicker).value = wheel
        picker.ok()
    }

    /**
     * Fills the three rifle fields with the pickers' values as opened and passes two more steps
     * with next, leaving them untouched. It then enters the name and confirms with next.
     */
    protected fun HostActivity.rifleWeatherAndName(name: String) {
        menu(R.id.next)
        pick(R.id.rifle_sight_height_tv)
        pick(R.id.rifle_zero_range_tv)
        pick(R.id.rifle_click_value_tv)
        menu(R.id.next)
        menu(R.id.next)
        step().requireView().findViewById<EditText>(R.id.bc_preset_name).setText(name)
        menu(R.id.next)
    }

    /** The wizard from the welcome screen or the list footer, a bullet entered by hand. */
    protected fun HostActivity.makeManualPreset(name: String) {
        // On the welcome screen a menu item starts the wizard. On the list, the add button sits in
        // the last adapter position.
        if (screen() is BallisticWelcomeFragment) menu(R.id.bc_set_calculator)
        else (screen() as PresetListFragment).presetListView.let { list ->
            list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.findViewById<View>(R.id.bc_presets_add).performClick()
            idle()
        }
        val switch = step().requireView().findViewById<CompoundButton>(R.id.from_catalog_switch)
        // Checking and then unchecking leaves the switch off whatever state it started in. Because
        // a change listener is called only when the state changes, at least one call reaches it.
        switch.isChecked = true
        switch.isChecked = false
        pick(R.id.bcCoeff_field_textView)
        pick(R.id.bcProfile_field_textView)
        pick(R.id.bc_velocity_textView)
        rifleWeatherAndName(name)
    }

    protected fun PresetListFragment.row(position: Int): View {
        // Measures and lays out the list at a fixed size so view holders exist;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        presetListView.measure(0, 0); presetListView.layout(0, 0, 1000, 4000)
        return presetListView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Chooses an item of the row's popup menu (an AppCompat PopupMenu, shown as a list in a popup window). */
    protected fun popupChoose(id: Int) {
        fun lists(v: View): List<android.widget.ListView> = when (v) {
            is android.widget.ListView -> listOf(v)
            is android.view.ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
            else -> emptyList()
        }
        val list = lists(shadowOf(app).latestPopupWindow.contentView).single()
        // The position is found by comparing each entry's menu item id, not by its place in the
        // menu.
        list.performItemClick(null, (0 until list.adapter.count).first { (list.adapter.getItem(it) as android.view.MenuItem).itemId == id }, 0)
        idle()
    }

    /**
     * itemCount - 1 leaves out the last row, the add button, so only preset names are read.
     */
    protected fun PresetListFragment.names() = (0 until presetListView.adapter!!.itemCount - 1).map { row(it).findViewById<TextView>(R.id.bc_preset_name).text.toString() }

}
