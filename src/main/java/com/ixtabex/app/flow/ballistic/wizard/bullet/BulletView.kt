/*
 * Declares the screen operations that BulletPresenter drives through viewState: showing parameter
 * values with their units, toggling the profile, save, velocity and gyro sections, and flagging
 * unfilled parameters when the presenter's confirmLeave check fails.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet

import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.Unit
import mvp.view.base.BaseMvpView

/**
 * Контракт компонента View
 */
interface BulletView : BaseMvpView {
    /**
     * Выделение незаполненного параметра
     * @param param имя параметра
     */
    fun highlightParam(param: Param)

    /**
     * Called first in the presenter's refreshAll, ahead of clearFields and the other resets, so a
     * newly selected bullet starts from an emptied screen.
     */
    fun resetFields()

    fun setSaveEnabled(input: Boolean)

    fun setVelocityEnabled(input: Boolean)

    /**
     * Отображение ошибки
     */
    fun showError()


    fun showBulletCaliber(value: String, unit: Unit)

    fun showCaliber(value: String, unit: Unit)

    fun showBulletWeight(value: String, unit: Unit)

    fun showBulletWeightValue(value: String, units: Unit)

    fun showBulletLength(value: String, unit: Unit)

    fun showBulletLengthValue(value: String, units: Unit)

    fun showTwistType(value: String, unit: Unit)

    fun showTwistNumber(value: String, unit: Unit)

    fun showTwistNumberValue(value: String, unit: Unit)

    fun showVelocity(value: String, unit: Unit)

    fun setManualMode(input: Boolean)

    fun setCatalogMode(readOnly: Boolean)

    fun setTwistEnabled(readOnly: Boolean)

    fun hideManualFields()

    fun showCatalogLabels()

    fun clearFields()

    fun showBallisticCoefficient(value: String, unit: Unit)

    fun clearSelection()

    fun setProfileVisible(visible: Boolean)

    fun hideProfileSection()

    fun showCoefficientValue(value: String, unit: Unit)

    fun showProfileValue(value: String, unit: Unit)

    fun showMuzzleVelocity(value: String, unit: Unit)

    fun showMuzzleVelocityValue(value: String, unit: Unit)

    fun setGyroVisible(visible: Boolean)

    fun refreshGyroState()

    fun showBcProfile(value: String, unit: Unit)

    fun updateTwistView()

    fun showDescription(description: String)

    /**
     * Called from each on...Input handler with the Param being edited, while the matching
     * on...Changed handler uses a parameter-specific show method and also stores the value on the
     * bullet.
     */
    fun showParamValue(value: String, units: Unit, param: Param)
}
