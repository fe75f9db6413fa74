package com.ixtabex.app.flow.ballistic.wizard

import android.content.Context
import com.ixtabex.app.flow.ballistic.model.PresetsManager
import com.ixtabex.app.flow.ballistic.model.WizardModel

class WizardPresenter(context: Context, val wizardModel: WizardModel): com.arellomobile.mvp.MvpPresenter<WizardView>() {

    interface Listener {
        fun onLeaveStarted()
        fun confirmLeave(): Boolean
    }

    var listener: Listener? = null

    var isDirty = false

    private var currentPlace = Place.BULLET
    private var nextPlace = Place.RIFLE

    private val presetsManager = PresetsManager(context)

    /**
     * hasName decides in onNextClicked whether the preset is saved immediately.
     */
    var hasName = !wizardModel.name.isBlank()

    /**
     * Move to the next wizard step or save preset on the last one
     */
    private fun advancePlace() {
        // Steps follow BULLET, RIFLE, WEATHER, NAME_ENTERING. Next on the last step saves the
        // preset.
        when(currentPlace) {
            Place.BULLET -> setCurrentPlace(Place.RIFLE)
            Place.RIFLE -> setCurrentPlace(Place.WEATHER)
            Place.WEATHER -> setCurrentPlace(Place.NAME_ENTERING)
            Place.NAME_ENTERING -> savePreset()
        }
    }

    /**
     * Save preset and return to presets list
     */
    private fun savePreset() {
        presetsManager.savePresetWrapper(wizardModel.presetWrapper)
        viewState.showPresetList()
    }

    /**
     * On next (or save) button clicked
     */
    fun onNextClicked() {
        listener?.onLeaveStarted()

        // The place changes or the preset is saved only after the listener confirms leaving.
        if (listener?.confirmLeave() == true) {
            if (hasName) {
                savePreset()
            } else {
                advancePlace()
            }
        }
    }

    /**
     * Try to select a new place
     * @param newPlace a place to go
     * @return true if the selection is accepted
     */
    fun selectPlace(newPlace: Place): Boolean {
        nextPlace = newPlace

        if (isWeatherBullet() || isWeatherRifle() || isNameEntering()) {
            isDirty = true
        }

        listener?.onLeaveStarted()

        // Backward moves and any move away from NAME_ENTERING mark the preset dirty and skip
        // confirmLeave. A jump from BULLET straight to WEATHER passes this branch only when hasName
        // is true.
        if (!isBulletWeather() || hasName) {
            if (isRifleBullet() || isWeatherRifle() || isWeatherBullet() || isNameEntering()) {
                isDirty = true

                navigateBack(newPlace)

                return true
            }
            // Any other move needs confirmLeave. A false result tells the fragment to restore the
            // previous tab.
            return if (listener?.confirmLeave() == true) {
                setCurrentPlace(newPlace)
                true // current place changed - select newPlace
            } else false // current place didn't change - keep active
        }

        // For a preset that is not new, BULLET to WEATHER changes place only when skipConfirm is
        // set and confirmLeave passes. Otherwise the selection is refused.
        if (skipConfirm) {
            if (listener?.confirmLeave() == true) {
                setCurrentPlace(newPlace) // current place changed - select newPlace
                return true
            }
        }

        listener?.confirmLeave()
        return false // current place didn't change - keep active
    }

    /**
     * @return true if user tries to go from bullet to weather
     */
    fun isBulletWeather(): Boolean {
        return currentPlace == Place.BULLET && nextPlace == Place.WEATHER
    }

    /**
     * @return true if user tries to go from name to something
     */
    fun isNameEntering(): Boolean {
        return currentPlace == Place.NAME_ENTERING
    }

    /**
     * @return true if user tries to go from rifle to bullet
     */
    fun isRifleBullet(): Boolean {
        return currentPlace == Place.RIFLE && nextPlace == Place.BULLET
    }

    /**
     * @return true if user tries to go from weather to bullet
     */
    fun isWeatherBullet(): Boolean {
        return currentPlace == Place.WEATHER && nextPlace == Place.BULLET
    }

    /**
     * @return true if user tries to go from weather to rifle
     */
    fun isWeatherRifle(): Boolean {
        return currentPlace == Place.WEATHER && nextPlace == Place.RIFLE
    }

    var skipConfirm = false

    /**
     * Navigate back from rifle, outdoor or name entering to the selected place
     */
    private fun navigateBack(newPlace: Place) {
        // From WEATHER, a request for WEATHER or NAME_ENTERING changes nothing. From
        // NAME_ENTERING, any place other than BULLET or RIFLE leads to WEATHER.
        when(currentPlace) {
            Place.RIFLE -> setCurrentPlace(Place.BULLET)
            Place.WEATHER -> when(newPlace) {
                Place.RIFLE -> setCurrentPlace(Place.RIFLE)
                Place.BULLET -> setCurrentPlace(Place.BULLET)
                else -> { /* ignore */ }
            }
            Place.NAME_ENTERING -> when(newPlace) {
                Place.BULLET -> setCurrentPlace(Place.BULLET)
                Place.RIFLE -> setCurrentPlace(Place.RIFLE)
                else -> setCurrentPlace(Place.WEATHER)
            }
            else -> { /* ignore */ }
        }
    }

    /**
     * Set current place and show it
     * @param place a current place to set
     */
    private fun setCurrentPlace(place: Place) {
        // Every place change goes through here, so the stored place and the shown fragment stay in
        // step.
        currentPlace = place
        viewState.showPlace(currentPlace)
    }

    init {
        // The wizard opens on BULLET with all three tabs enabled.
        setCurrentPlace(currentPlace)

        viewState.setBulletEnabled(true)
        viewState.setRifleEnabled(true)
        viewState.setWeatherEnabled(true)
    }
}
