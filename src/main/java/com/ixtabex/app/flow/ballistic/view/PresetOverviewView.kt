/*
 * Shows a read-only summary of a preset as three text blocks, one each for bullet, rifle and
 * weather data. bindPreset is the entry point: it records whether details are shown, stores the
 * bullet info, then fills each block. Every block is built as a list of lines joined with newlines
 * into one TextView. Lines take one of two shapes from formatLabel and formatLabelWithUnit, with
 * unit codes turned into localized text. The TextViews come from the inflated layout, so the
 * inflation and binding in init must finish before a preset is bound.
 */
package com.ixtabex.app.flow.ballistic.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes

import butterknife.BindView
import butterknife.ButterKnife

import com.ixtabex.app.R
import com.ixtabex.app.flow.ballistic.model.BulletInfo
import com.ixtabex.app.flow.ballistic.model.CatalogAmmunitionInfo
import com.ixtabex.app.flow.ballistic.model.CatalogBulletInfo
import com.ixtabex.app.flow.ballistic.model.ManualBulletInfo
import com.ixtabex.app.flow.ballistic.model.Preset
import com.ixtabex.app.flow.ballistic.model.RifleInfo
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.model.WeatherInfo
import com.ixtabex.app.flow.ballistic.model.toLocalizedValue
import com.ixtabex.app.util.extensions.format

class PresetOverviewView(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    @BindView(R.id.bc_bullet_info)
    lateinit var bulletInfoView: TextView

    @BindView(R.id.bc_outdoor_info)
    lateinit var outdoorInfoView: TextView

    @BindView(R.id.bc_rifle_info)
    lateinit var rifleInfoView: TextView

    private lateinit var bulletInfo: BulletInfo

    /**
     * Set by bindPreset before setBulletInfo reads it; when true the bullet block gains weight,
     * caliber and length lines.
     */
    private var detailsVisible = false

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.view_preset_overview, this)
        // Binding must follow the inflate call, since the annotated views exist only once the
        // layout is attached to this view.
        ButterKnife.bind(this)
    }

    private fun setBulletInfo(bulletInfo: BulletInfo) {
        val lines = arrayListOf<String>()

        // Catalog bullets and catalog ammunition yield the same three lines: name, ballistic
        // coefficient formatted with the pattern "%.3f", and the localized profile unit.
        when (bulletInfo) {
            is CatalogBulletInfo -> {
                lines.add(bulletInfo.name)
                lines.add(formatLabel(
                    R.string.BallisticCalc_Overview_BC,
                    format(bulletInfo.ballisticCoefficient.currentValue.toDouble(), "%.3f")
                ))
                lines.add(formatLabel(
                    R.string.BallisticCalc_SetBullet_BallisticProfile,
                    bulletInfo.ballisticProfile.unit.code.toLocalizedValue(context)
                ))
            }
            is CatalogAmmunitionInfo -> {
                lines.add(bulletInfo.name)
                lines.add(formatLabel(
                    R.string.BallisticCalc_Overview_BC,
                    format(bulletInfo.ballisticCoefficient.currentValue.toDouble(), "%.3f")
                ))
                lines.add(formatLabel(
                    R.string.BallisticCalc_SetBullet_BallisticProfile,
                    bulletInfo.ballisticProfile.unit.code.toLocalizedValue(context)
                ))
            }
            is ManualBulletInfo -> {
                // Manual entries get no name line, and their coefficient and profile are nullable;
                // a null in either throws here.
                lines.add(formatLabel(
                    R.string.BallisticCalc_Overview_BC,
                    format(bulletInfo.ballisticCoefficient!!.currentValue.toDouble(), "%.3f")
                ))
                lines.add(formatLabel(
                    R.string.BallisticCalc_SetBullet_BallisticProfile,
                    bulletInfo.ballisticProfile!!.unit.code.toLocalizedValue(context)
                ))
            }
        }

        if (detailsVisible) {
            lines.apply {
                add(formatMeasurement(
                    bulletInfo.weight.currentValue, R.string.BallisticCalc_SetBullet_Weight, bulletInfo.weight.unit
                ))
                add(formatMeasurement(
                    bulletInfo.caliber.currentValue, R.string.BallisticCalc_SetBullet_Caliber, bulletInfo.caliber.unit
                ))
                add(formatMeasurement(
                    bulletInfo.length.currentValue, R.string.BallisticCalc_SetBullet_Length, bulletInfo.length.unit
                ))
            }
        }

        showLines(bulletInfoView, lines)
    }

    private fun setOutdoorInfo(outdoorInfo: WeatherInfo?) {
        // With no weather data the method returns early, so the view keeps whatever text it showed
        // before.
        outdoorInfo ?: return

        val lines = with(outdoorInfo) {
            listOf(
                formatMeasurement(temperature.currentValue, R.string.BallisticCalc_SetOutdoor_Temperature, temperature.unit),
                formatMeasurement(pressure.currentValue, R.string.BallisticCalc_SetOutdoor_Pressure, pressure.unit),
                formatMeasurement(humidity.currentValue, R.string.BallisticCalc_SetOutdoor_Humidity, humidity.unit)
            )
        }
        showLines(outdoorInfoView, lines)
    }

    private fun setRifleInfo(rifleInfo: RifleInfo?) {
        rifleInfo ?: return

        // Unless RifleInfo has a bulletInfo member of its own, bulletInfo here is the field that
        // bindPreset assigns before calling this method.
        val lines = with(rifleInfo) {
            // Muzzle velocity is parsed as a double and truncated to a whole number, so "823.9"
            // shows as 823; text that is not a number throws.
            listOf(
                formatMeasurement(
                    bulletInfo.muzzleVelocity.currentValue.toDouble().toInt().toString(),
                    R.string.BallisticCalc_SetRifle_MuzzleVelocity,
                    bulletInfo.muzzleVelocity.unit
                ),
                formatMeasurement(getSightsHeight().currentValue, R.string.BallisticCalc_SetRifle_SightsHeight, getSightsHeight().unit),
                formatMeasurement(getZeroingRange().currentValue, R.string.BallisticCalc_SetRifle_ZeroRange, getZeroingRange().unit),
                formatLabel(R.string.BallisticCalc_SetRifle_ClickValue, getClickValue().unit.code.toLocalizedValue(context))
            )
        }

        showLines(rifleInfoView, lines)
    }

    fun bindPreset(preset: Preset, detailsVisible: Boolean) {
        this.detailsVisible = detailsVisible

        // A preset without bullet info throws here, before any block is updated.
        bulletInfo = preset.bulletInfo!!

        setBulletInfo(preset.bulletInfo)
        setRifleInfo(preset.rifleInfo)
        setOutdoorInfo(preset.weatherInfo)
    }

    private fun formatMeasurement(valueToFormat: String, @StringRes labelRes: Int, unit: Unit): String {
        return formatLabelWithUnit(labelRes, unit.code.toLocalizedValue(context), valueToFormat)
    }

    private fun showLines(textView: TextView, lines: List<String>) {
        textView.text = lines.joinToString("\n")
    }

    private fun formatLabel(@StringRes labelRes: Int, value: String): String {
        // Joins the resource text and the value as "label, value".
        return "%s, %s".format(resources.getString(labelRes), value)
    }

    private fun formatLabelWithUnit(@StringRes labelRes: Int, unit: String, value: String): String {
        // The output puts value before unit even though the parameters list unit first: label "L",
        // unit "gr" and value "175" give "L, 175 gr".
        return "%s, %s %s".format(resources.getString(labelRes), value, unit)
    }
}
