/*
 * Edits a bullet's ballistic inputs (coefficient, drag profile, muzzle velocity) and its gyro
 * inputs (caliber, length, weight, twist type and number) as the view side of BulletPresenter.
 * Tapping a field sends its shown text and tagged unit to a presenter on...Input method; the
 * presenter answers through showParamValue, which opens a picker dialog whose result comes back in
 * onValuePicked and goes on to an on...Changed method. The presenter then calls the show...
 * methods, which write the view and store a ParamSetByUser on presenter.bullet. A catalog bullet
 * arrives as a sticky BulletChosenEvent while the fragment is between onStart and onStop, and
 * views found by id are cached until onDestroyView.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import app.prefs.remove2
import app.prefs.setInt
import butterknife.BindView
import butterknife.OnClick
import com.google.android.material.snackbar.Snackbar
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.ballistic.host.event.BulletChosenEvent
import com.ixtabex.app.ballistic.input.BcConstants
import com.ixtabex.app.mvp.MvpFragment
import com.ixtabex.app.flow.ballistic.model.CatalogAmmunitionInfo
import com.ixtabex.app.flow.ballistic.model.CatalogBulletInfo
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.ParamSetByUser
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.model.toLocalizedValue
import com.ixtabex.app.flow.ballistic.wizard.BCWizardFragment
import com.ixtabex.app.flow.ballistic.wizard.bullet.catalog.BulletCatalogActivity
import com.ixtabex.app.util.BcPickerDialogFragment
import com.ixtabex.app.util.extensions.getTrimmedText
import com.ixtabex.app.util.extensions.getUnitFromTag
import com.ixtabex.app.util.extensions.setTextFormatted
import com.ixtabex.app.util.extensions.setValueWithUnitHighlighted
import com.ixtabex.app.util.extensions.trySetValueWithUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SetBulletFragment : MvpFragment(), BulletView, BcPickerDialogFragment.PickerListener {

	/**
	 * Must be assigned before onViewCreated runs, which reads it; an unassigned lateinit throws
	 * UninitializedPropertyAccessException. Its bullet is the object the show... methods write
	 * confirmed values into.
	 */
	lateinit var presenter: BulletPresenter

	/**
	 * Shares the parent wizard's presenter, so this fragment must be hosted inside
	 * BCWizardFragment, or the cast throws ClassCastException.
	 */
	fun createPresenter(): BulletPresenter =
		BulletPresenter((parentFragment as BCWizardFragment).presenter)

	/**
	 * Its listener, set in onViewCreated, forwards every checked change to setBulletLoaded,
	 * including changes made from code by setCatalogMode.
	 */
	@BindView(R.id.from_catalog_switch)
	lateinit var bcChooseFromCatalog: CompoundButton

	@BindView(R.id.bcCoeff_field_textView)
	lateinit var bcCoefficient: TextView

	@BindView(R.id.bcProfile_field_textView)
	lateinit var bcProfile: TextView

	@BindView(R.id.bc_velocity_textView)
	lateinit var bcVelocity: TextView

	@BindView(R.id.twist_params_rootLayout)
	lateinit var twistParametersViewGroup: ViewGroup

	/**
	 * setGyroVisible(true) checks this switch, and if the state changes its listener passes that
	 * on to presenter.setGyroEnabled.
	 */
	@BindView(R.id.gyro_effect_switch)
	lateinit var gyroSwitch: CompoundButton

	@BindView(R.id.gyro_params_root_layout)
	lateinit var gyroParamsViewGroup: ViewGroup

	@BindView(R.id.bc_catalog_bullet_name)
	lateinit var bcChooseBulletName: TextView

	@BindView(R.id.gyro_caliber_textView)
	lateinit var gyroCaliber: TextView

	@BindView(R.id.gyro_length_textView)
	lateinit var gyroLength: TextView

	@BindView(R.id.gyro_weight_textView)
	lateinit var gyroWeigth: TextView

	@BindView(R.id.gyro_root_layout)
	lateinit var gyroViewGroup: ViewGroup

	@BindView(R.id.bullets_ammunitions_rootLayout)
	lateinit var bulletsAmmunitionsRootView: ViewGroup

	@BindView(R.id.rifle_twist_type_tv)
	lateinit var twistType: TextView

	@BindView(R.id.rifle_twist_number_tv)
	lateinit var twistNumber: TextView

	@BindView(R.id.ballistic_params_root_layout)
	lateinit var ballisticParams: ViewGroup

	override fun getLayoutResId() = R.layout.fragment_bc_set_bullet_new

	override fun getScreenName(): String? {
		return "BC_SetBullet_open"
	}

	override fun onStart() {
		super.onStart()
		// A sticky BulletChosenEvent posted while BulletCatalogActivity is in front is delivered
		// here on registering, once the fragment starts again; EventBus throws if the same
		// subscriber registers twice, so this must stay paired with onStop.
		EventBus.getDefault().register(this)
	}

	override fun onStop() {
		EventBus.getDefault().unregister(this)
		super.onStop()
	}

	private fun setContentVisible(visible: Boolean) {
		// view is null before onCreateView and after onDestroyView, and then this does nothing.
		view?.visibility = if (visible) View.VISIBLE else View.GONE
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setContentVisible(true)
		// Defaults are only set when the presenter reports neither gyro data nor a catalog choice,
		// so state that has either flag set is left untouched by this call.
		if (!presenter.isGyroAvailable && !presenter.isCatalogSelected) {
			presenter.initDefaults()
		}
		bcChooseFromCatalog.setOnCheckedChangeListener { _, isChecked -> presenter.setBulletLoaded(isChecked) }
		gyroSwitch.setOnCheckedChangeListener { _, isChecked -> presenter.setGyroEnabled(isChecked) }
	}

	/**
	 * Only these listed params turn red; the gyro ones do so only while gyro is enabled, and any
	 * other param is ignored.
	 */
	override fun highlightParam(param: Param) {
		when (param) {
			Param.BALLISTIC_COEFFICIENT -> bcCoefficient.setTextColor(Color.RED)
			Param.BC_PROFILE -> bcProfile.setTextColor(Color.RED)
			Param.VELOCITY -> bcVelocity.setTextColor(Color.RED)
			Param.CALIBRE -> {
				if (presenter.isGyroEnabled) gyroCaliber.setTextColor(Color.RED)
			}
			Param.BULLET_LENGTH -> {
				if (presenter.isGyroEnabled) gyroLength.setTextColor(Color.RED)
			}
			Param.BULLET_WEIGHT -> {
				if (presenter.isGyroEnabled) gyroWeigth.setTextColor(Color.RED)
			}
			Param.TWIST_TYPE -> {
				if (presenter.isGyroEnabled) twistType.setTextColor(Color.RED)
			}
			Param.TWIST_NUMBER -> {
				if (presenter.isGyroEnabled) twistNumber.setTextColor(Color.RED)
			}
			else -> {
			}
		}
	}

	/**
	 * Three decimals in the default locale, e.g. "0.5" shows as "0.500"; a non-numeric string
	 * throws NumberFormatException.
	 */
	override fun showBallisticCoefficient(currentValue: String, currentUnit: Unit) =
		bcCoefficient.setValueWithUnitHighlighted(String.format("%.03f", currentValue.toDouble()), currentUnit)

	override fun showBulletLength(value: String, unit: Unit) {
		// Writes into the twist-number view as a RAW value and stores it as twistNumber, marking
		// TWIST_NUMBER. As in the other show...Value methods, the model changes and the param is
		// marked only when trySetValueWithUnit returns true.
		if (twistNumber.trySetValueWithUnit(value, Unit.RAW)) {
			presenter.bullet.twistNumber = ParamSetByUser(unit, value)
			presenter.markGyroParam(Param.TWIST_NUMBER)
		}
	}

	override fun showBulletWeight(value: String, unit: Unit) {
		if (gyroWeigth.trySetValueWithUnit(value, unit)) {
			presenter.bullet.weight = ParamSetByUser(unit, value)
			presenter.markGyroParam(Param.BULLET_WEIGHT)
		}
	}

	override fun showBulletCaliber(value: String, unit: Unit) {
		if (gyroCaliber.trySetValueWithUnit(value, unit)) {
			presenter.bullet.caliber = ParamSetByUser(unit, value)
			presenter.markGyroParam(Param.CALIBRE)
		}
	}

	override fun showBulletWeightValue(currentValue: String, currentUnit: Unit) =
		gyroWeigth.setValueWithUnitHighlighted(currentValue, currentUnit)

	override fun showCatalogLabels() {
		// context!! throws if the fragment is not attached when this runs.
		gyroLength.setTextFormatted(R.string.default_gyro_length, Unit.MILLIMETRE.code.toLocalizedValue(context!!))
	}

	@SuppressLint("SetTextI18n")
	override fun onValuePicked(rawValue: String, currentUnit: Unit, param: Param) {
		when (param) {
			Param.BALLISTIC_COEFFICIENT -> {
				presenter.onBallisticCoefficientChanged(rawValue, currentUnit)
				presenter.markParam(param)
			}
			Param.BC_PROFILE -> {
				presenter.onBcProfileChanged(rawValue, currentUnit)
				presenter.markParam(param)
			}
			Param.VELOCITY -> {
				presenter.onVelocityChanged(rawValue, currentUnit)
				// Runs after the presenter update; e.g. 792.6 m/s stores 793 under the m/s key and
				// removes the ft/s key.
				showVelocityMessage(currentUnit, rawValue)
				presenter.markParam(param)
			}
			Param.CALIBRE -> {
				presenter.onCaliberChanged(rawValue, currentUnit)
				presenter.markGyroParam(param)
			}
			Param.BULLET_LENGTH -> {
				presenter.onBulletLengthChanged(rawValue, currentUnit)
				presenter.markGyroParam(param)
			}
			Param.BULLET_WEIGHT -> {
				presenter.onBulletWeightChanged(rawValue, currentUnit)
				presenter.markGyroParam(param)
			}
			Param.TWIST_TYPE -> {
				presenter.onTwistTypeChanged(rawValue, currentUnit)
				presenter.markGyroParam(param)
			}
			Param.TWIST_NUMBER -> {
				presenter.onTwistNumberChanged(rawValue, currentUnit)
				presenter.markGyroParam(param)
			}
			else -> {
			}
		}
	}

	// Stores the rounded velocity under the key of its unit and drops the other unit's value
	private fun showVelocityMessage(unit: Unit, value: String) {
		if (unit == Unit.METRE_PER_SECOND) {
			// Math.round gives a Long, narrowed to Int here.
			activity?.setInt(BcConstants.mpsKey(), Math.round(value.toDouble()).toInt())
			activity?.remove2(BcConstants.fpsKey())
		} else {
			activity?.setInt(BcConstants.fpsKey(), Math.round(value.toDouble()).toInt())
			activity?.remove2(BcConstants.mpsKey())
		}
	}

	override fun showTwistNumberValue(currentValue: String, currentUnit: Unit) =
		twistNumber.setValueWithUnitHighlighted(currentValue.toDouble().toInt().toString(), currentUnit)

	override fun showMuzzleVelocity(currentValue: String, currentUnit: Unit) =
		bcVelocity.setValueWithUnitHighlighted(currentValue.toDouble().toInt().toString(), currentUnit)

	override fun showMuzzleVelocityValue(value: String, unit: Unit) {
		// The view shows the truncated integer, but the model keeps the full string. This is the
		// only show method that calls unmarkParam when the view refuses the value.
		if (bcVelocity.trySetValueWithUnit(value.toDouble().toInt().toString(), unit)) {
			presenter.bullet.muzzleVelocity = ParamSetByUser(unit, value)
			presenter.markParam(Param.VELOCITY)
			showVelocityMessage(unit, value)
		} else presenter.unmarkParam(Param.VELOCITY)
	}

	override fun showProfileValue(value: String, unit: Unit) {
		// Any bullet that is not CatalogAmmunitionInfo is cast to CatalogBulletInfo, and any other
		// type throws ClassCastException. Both branches show the name of the current profile unit
		// as a RAW value, then replace ballisticProfile with a ParamSetByUser built from the unit
		// argument.
		if (presenter.bullet is CatalogAmmunitionInfo) {
			(presenter.bullet as CatalogAmmunitionInfo).apply {
				if (bcProfile.trySetValueWithUnit(
						this.ballisticProfile.unit.name,
						Unit.RAW
					)
				) {
					ballisticProfile = ParamSetByUser(unit)
					presenter.markParam(Param.BC_PROFILE)
				}
			}
		} else {
			(presenter.bullet as CatalogBulletInfo).apply {
				if (bcProfile.trySetValueWithUnit(
						this.ballisticProfile.unit.name,
						Unit.RAW
					)
				) {
					ballisticProfile = ParamSetByUser(unit)
					presenter.markParam(Param.BC_PROFILE)
				}
			}
		}
	}

	override fun showCoefficientValue(value: String, unit: Unit) {
		// The view shows three decimals, but the model stores the unformatted string, e.g.
		// "0.4625" shows as "0.463" and is stored as "0.4625".
		if (presenter.bullet is CatalogAmmunitionInfo) {
			(presenter.bullet as CatalogAmmunitionInfo).apply {
				if (bcCoefficient.trySetValueWithUnit(
						String.format("%.03f", value.toDouble()),
						Unit.RAW
					)
				) {
					ballisticCoefficient = ParamSetByUser(currentValue = value)
					presenter.markParam(Param.BALLISTIC_COEFFICIENT)
				}
			}
		} else {
			(presenter.bullet as CatalogBulletInfo).apply {
				if (bcCoefficient.trySetValueWithUnit(
						String.format("%.03f", value.toDouble()),
						Unit.RAW
					)
				) {
					ballisticCoefficient = ParamSetByUser(currentValue = value)
					presenter.markParam(Param.BALLISTIC_COEFFICIENT)
				}
			}
		}
	}

	/**
	 * The dialog reports back to onValuePicked, because this fragment is its PickerListener.
	 */
	override fun showParamValue(currentValue: String, currentUnit: Unit, param: Param) =
		BcPickerDialogFragment.showForFragment(this, currentValue, currentUnit, param)

	override fun showTwistType(value: String, unit: Unit) {
		// RAW means no direction, so such a call changes nothing. The tag keeps the unit so that
		// the next tap reads it back through getUnitFromTag.
		if (unit != Unit.RAW) {
			twistType.tag = unit
			twistType.setTextColor(Color.WHITE)
			twistType.text = unit.code.toLocalizedValue(context!!)
			presenter.bullet.twistTypeLeft = ParamSetByUser(unit, value)
			presenter.markGyroParam(Param.TWIST_TYPE)
		}
	}

	@OnClick(R.id.bullets_ammunitions_rootLayout)
	fun onChooseBulletFromCatalogClick() {
		// No result is read from this activity; the chosen bullet comes back as a sticky event to
		// onBulletChosenEvent.
		startActivity(Intent(activity, BulletCatalogActivity::class.java))
	}

	@OnClick(R.id.gyro_length_textView)
	fun onLengthClick() {
		val value = gyroLength.getTrimmedText()
		// The unit comes from the view's tag, with MILLIMETRE passed to getUnitFromTag here; the
		// weight handler passes GRAIN.
		val unit = gyroLength.getUnitFromTag(Unit.MILLIMETRE)
		presenter.onBulletLengthInput(value, unit)
	}

	@OnClick(R.id.gyro_weight_textView)
	fun onWeightClick() {
		val value = gyroWeigth.getTrimmedText()
		val unit = gyroWeigth.getUnitFromTag(Unit.GRAIN)
		presenter.onBulletWeightInput(value, unit)
	}

	@OnClick(R.id.gyro_caliber_textView)
	fun onCaliberClick() {
		val value = gyroCaliber.getTrimmedText()
		val unit = gyroCaliber.getUnitFromTag(Unit.MILLIMETRE)
		presenter.onCaliberInput(value, unit)
	}

	@OnClick(R.id.rifle_twist_type_tv)
	fun onTwistTypeClick(view: TextView) {
		// A RAW tag is turned into LEFT before reading, so a blank direction is sent as LEFT; the
		// value is always empty because a twist type is carried only by its unit.
		if (view.tag != null) {
			if (view.tag as Unit == Unit.RAW) {
				view.tag = Unit.LEFT
			}
		}
		val unit = view.getUnitFromTag(Unit.LEFT)
		presenter.onTwistTypeInput("", unit)
	}

	@OnClick(R.id.rifle_twist_number_tv)
	fun onTwistNumberClick(view: TextView) {
		val value = view.getTrimmedText()
		val unit = view.getUnitFromTag(Unit.RAW)
		presenter.onTwistNumberInput(value, unit)
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	fun onBulletChosenEvent(event: BulletChosenEvent) {
		presenter.selectBullet(event.bulletInfo)
		// Removing the sticky event keeps the same bullet from being applied again when onStart
		// registers next time.
		EventBus.getDefault().removeStickyEvent(event)
	}

	@OnClick(R.id.bcProfile_field_textView)
	fun onProfileClick() {
		var unit = bcProfile.getUnitFromTag(Unit.G1)
		val value = bcProfile.getTrimmedText()
		// showProfileValue shows a unit's name under Unit.RAW; this step turns that name back into
		// a unit tag through Param.BC_PROFILE.getUnitByName, and then text and unit are read
		// again.
		if (value.isNotEmpty() && unit == Unit.RAW) {
			val p = Param.BC_PROFILE
			bcProfile.tag = p.getUnitByName(bcProfile.getTrimmedText())
		}
		val value2 = bcProfile.getTrimmedText()
		unit = bcProfile.getUnitFromTag(Unit.G1)
		presenter.onBcProfileInput(value2, unit)
	}

	@OnClick(R.id.bcCoeff_field_textView)
	fun onBcCoefficientClick() {
		val value = bcCoefficient.getTrimmedText()
		val unit = bcCoefficient.getUnitFromTag(Unit.RAW)
		presenter.onBallisticCoefficientInput(value, unit)
	}

	@OnClick(R.id.bc_velocity_textView)
	fun onVelocityClick() {
		val value = bcVelocity.getTrimmedText()
		val unit = bcVelocity.getUnitFromTag(Unit.METRE_PER_SECOND)
		presenter.onVelocityInput(value, unit)
	}

	override fun showTwistNumber(currentValue: String, currentUnit: Unit) =
		gyroLength.setValueWithUnitHighlighted(currentValue, currentUnit)

	override fun refreshGyroState() = gyroWeigth.setTextFormatted(
		R.string.default_gyro_weight,
		Unit.GRAIN.code.toLocalizedValue(context!!)
	)

	override fun hideManualFields() = gyroCaliber.setTextFormatted(
		R.string.default_gyro_caliber,
		Unit.MILLIMETRE.code.toLocalizedValue(context!!)
	)

	override fun clearFields() = bcVelocity.setTextFormatted(
		R.string.default_muzzle_velocity,
		Unit.METRE_PER_SECOND.code.toLocalizedValue(context!!)
	)

	override fun showVelocity(currentValue: String, currentUnit: Unit) =
		twistType.setValueWithUnitHighlighted("", currentUnit)

	override fun resetFields() = bcCoefficient.setTextFormatted(R.string.default_ballistic_coefficient, "")

	override fun showBcProfile(currentValue: String, currentUnit: Unit) =
		bcProfile.setValueWithUnitHighlighted("", currentUnit)

	override fun hideProfileSection() = twistType.setTextFormatted(
		R.string.default_gyro_twist_type,
		Unit.LEFT.code.toLocalizedValue(context!!)
	)

	override fun updateTwistView() =
		twistNumber.setTextFormatted(R.string.default_gyro_twist_number, "")

	override fun showBulletLengthValue(value: String, unit: Unit) {
		if (gyroLength.trySetValueWithUnit(value, unit)) {
			presenter.bullet.length = ParamSetByUser(unit, value)
			presenter.markGyroParam(Param.BULLET_LENGTH)
		}
	}

	override fun showCaliber(currentValue: String, currentUnit: Unit) =
		gyroCaliber.setValueWithUnitHighlighted(currentValue, currentUnit)

	override fun setVelocityEnabled(enabled: Boolean) {
		gyroViewGroup.visibility = if (enabled) View.VISIBLE else View.GONE
	}

	override fun setSaveEnabled(enabled: Boolean) {
		// The same flag goes to presenter.setReadOnly and sets whether the ballistic params
		// section is visible.
		presenter.setReadOnly(enabled)
		ballisticParams.visibility = if (enabled) View.VISIBLE else View.GONE
	}

	override fun clearSelection() = bcProfile.setTextFormatted(R.string.default_ballistic_profile, "")

	override fun setProfileVisible(visible: Boolean) {
		bulletsAmmunitionsRootView.visibility = if (visible) View.VISIBLE else View.GONE
	}

	override fun setManualMode(manual: Boolean) {
		bcChooseBulletName.visibility = if (manual) View.VISIBLE else View.GONE
	}

	override fun setTwistEnabled(enabled: Boolean) {
		val visibility = if (enabled) View.VISIBLE else View.GONE

		// Each !! throws NullPointerException if the view is gone or the id is not in the layout.
		findCachedView(ViewIds.bc_coefficient_tv)!!.visibility = visibility
		findCachedView(ViewIds.bcProfile_tv)!!.visibility = visibility
		findCachedView(ViewIds.bcCoeff_field_textView)!!.visibility = visibility
		findCachedView(ViewIds.bcProfile_field_textView)!!.visibility = visibility
		findCachedView(ViewIds.delimiterUnderBcCoefficient)!!.visibility = visibility
		findCachedView(ViewIds.delimiterUnderBcProfile)!!.visibility = visibility
	}

	override fun setGyroVisible(visible: Boolean) {
		// Showing also checks the switch, but hiding leaves it as it is, so the presenter's gyro
		// flag stays on after a hide.
		if (visible) {
			gyroSwitch.isChecked = true
			gyroParamsViewGroup.visibility = View.VISIBLE
		} else {
			gyroParamsViewGroup.visibility = View.GONE
		}
	}

	override fun setCatalogMode(inCatalog: Boolean) {
		bcChooseFromCatalog.isChecked = inCatalog
	}

	override fun showDescription(bulletName: String) {
		bcChooseBulletName.text = bulletName
	}

	/**
	 * Inside apply, view is the Snackbar's own view, not the fragment's, so only the snackbar
	 * turns red.
	 */
	override fun showError() = Snackbar.make(ballisticParams, R.string.BallisticCalc_SetProfile_ValidationError, Snackbar.LENGTH_SHORT).apply {
		view.setBackgroundColor(Color.RED)
	}.show()

	fun clearViewCache() = viewCache.clear()

	/**
	 * Returns the cached view, or looks it up in the current root and caches it. A null result is
	 * stored too, but the null check sends it through findViewById again on the next call; with no
	 * root, nothing is cached.
	 */
	fun findCachedView(id: Int): View? {
		var cached = viewCache[id]
		if (cached == null) {
			val root = view ?: return null
			cached = root.findViewById(id)
			viewCache[id] = cached
		}
		return cached
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Clearing here stops views from a destroyed hierarchy being returned after the view is
		// created again.
		clearViewCache()
	}

	/**
	 * Maps view ids to views; it is only read by methods after construction, so being declared
	 * last does not matter.
	 */
	private val viewCache = HashMap<Int, View?>()
}
