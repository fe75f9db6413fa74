package com.ixtabex.app.flow.ballistic.wizard

/**
 * BCWizardFragment implements this view. Its showPlace also updates which tab is checked.
 */
interface WizardView : com.arellomobile.mvp.MvpView {

    /**
     * Replace content of wizard with fragment of specified place
     * @param place a place to show
     */
    fun showPlace(place: Place)

    /**
     * Enable or disable outdoor button
     * @param enabled whether set the button enabled
     */
    fun setWeatherEnabled(enabled: Boolean)

    /**
     * Enable or disable rifle button
     * @param enabled whether set the button enabled
     */
    fun setRifleEnabled(enabled: Boolean)

    /**
     * Enable or disable bullet button
     * @param enabled whether set the button enabled
     */
    fun setBulletEnabled(enabled: Boolean)

    /**
     * Show presets list
     */
    fun showPresetList()
}
