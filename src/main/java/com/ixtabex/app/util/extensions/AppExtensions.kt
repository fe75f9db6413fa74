/*
 * Extension helpers that reach app-wide objects through the YukonApp application context, write
 * numbers with unit suffixes into TextViews, parse decimal strings into digits and turn
 * unit-tagged values into one base scale per quantity. The unit shown in a TextView is also stored
 * in its tag, so getUnitFromTag can read it back and getTrimmedText can strip the suffix. Each
 * context accessor casts applicationContext to YukonApp, so it fails if the application class is a
 * different one.
 */
package com.ixtabex.app.util.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.ixtabex.app.R
import com.ixtabex.app.YukonApp
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.model.UnitConverter
import com.ixtabex.app.flow.ballistic.model.toLocalizedValue
import com.ixtabex.app.flow.connection.wizard.state.WizardStateStore
import com.ixtabex.app.flow.files2.foundation.FolderStore
import com.ixtabex.app.brand.DescriptionRegistry
import com.ixtabex.app.catalog.cache.ImageCache
import com.ixtabex.app.rating.RatingController
import com.ixtabex.app.settings.api.ImageCacheState
import com.ixtabex.app.util.FfmpegWrapper
import java.util.Locale
import kotlin.math.PI

val Context.appComponent: DescriptionRegistry
    get() = (applicationContext as YukonApp).eventBus

/**
 * Calls createDevicesStore() on every read of this property, not only on the first one.
 */
val Context.flowComponent: ImageCacheState
    get() = (applicationContext as YukonApp).appSettings.createDevicesStore()

val Context.coreComponent: ImageCache
    get() = (applicationContext as YukonApp).deviceStorage

val Context.filesRepository: FolderStore
    get() = (applicationContext as YukonApp).appSettings.createFilesCacheStore()

val Context.yukonSession: FfmpegWrapper
    get() = (applicationContext as YukonApp).componentHolder

val Context.deviceComponent: RatingController
    get() = (applicationContext as YukonApp).ratingManager

val Context.wizardFlow: WizardStateStore
    get() = (applicationContext as YukonApp).connectionWizard

/**
 * Locale.ROOT keeps the decimal separator as a dot whatever the device locale is, so format(1.5,
 * "%.2f") gives "1.50".
 */
fun format(value: Double, stringFormat: String): String {
    return String.format(Locale.ROOT, stringFormat, value)
}

@SuppressLint("SetTextI18n")
fun TextView.setValueWithUnit(rawValue: String, currentUnit: Unit) {

    // An empty rawValue shows only the localized unit; otherwise the value and unit are joined by
    // one space, which is what firstToken later splits on.
    this.text =
        if (rawValue.isEmpty())
            "${currentUnit.code.toLocalizedValue(context)}"
        else
            "$rawValue ${currentUnit.code.toLocalizedValue(context)}"
    // Storing the unit in the tag lets getUnitFromTag return it later without parsing the text.
    tag = currentUnit
    setTextColor(
        resources.getColor(
            R.color.bc_text_default_color
        )
    )
}

fun TextView.trySetValueWithUnit(value: String, unit: Unit): Boolean {
    // Returns false and leaves the view unchanged for empty input or these exact zero spellings;
    // other spellings such as "0.000" still pass and are shown.
    if (value.isEmpty() || value == "0.0" || value == "0" || value == "0.00"){
        return false
    }
    tag = unit
    setTextColor(Color.WHITE)

    // Unit.RAW is shown as the bare value, with no suffix.
    val finalValue = if (unit != Unit.RAW)
        "$value ${unit.code.toLocalizedValue(context)}"
    else
        value

    text = finalValue
    return true
}


@SuppressLint("SetTextI18n")
fun TextView.setValueWithUnitHighlighted(rawValue: String, currentUnit: Unit){
    this.setValueWithUnit(rawValue, currentUnit)
    // This must follow setValueWithUnit, which sets the default color; white then replaces it.
    this.setTextColor(Color.WHITE)
}

fun TextView.setTextFormatted(@StringRes stringFormat: Int, value: String){
    this.text = resources.getString(stringFormat, value)
    this.setTextColor(resources.getColor(R.color.bc_text_default_color))
}

fun TextView.getUnitFromTag(defaultUnit: Unit): Unit{
    return if (tag != null)
        // The cast throws if the tag holds anything other than a Unit.
        this.tag as Unit
    else
        defaultUnit
}

fun String.firstToken(): String {
    // "12.5 m" gives "12.5"; a string without a space is returned whole, and an empty string gives
    // "".
    return split(" ")[0]
}

fun TextView.getTrimmedText(): String{
    return text.toString().firstToken()
}

fun RadioGroup.checkWithoutListener(
    @IdRes id: Int,
    listener: RadioGroup.OnCheckedChangeListener
) {
    // Removing the listener first stops check() from firing it; the listener passed in then
    // replaces any listener set before.
    setOnCheckedChangeListener(null)
    check(id)
    setOnCheckedChangeListener(listener)
}

fun boolToInt(value: Boolean): Int {
    return if (value) 1 else 0
}

fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

fun Activity.hideKeyboard() {
    val currentFocus = currentFocus
    // Does nothing when no view has focus.
    currentFocus?.let {
        it.hideKeyboard()
    }
}

fun String.splitDecimalDigits(): List<Int>{
    val value = this.replace(",", ".")
    val floatValue = value.toDouble()
    val digits = mutableListOf<Int>()
    // Rounding to thousandths before splitting gives the integer part and then three decimal
    // digits: "12.3456" becomes 12346, then [12, 3, 4, 6].
    val thousandths = Math.round(floatValue * 1000)
    digits.add((thousandths / 1000).toInt())
    digits.add((thousandths % 1000 / 100).toInt())
    digits.add((thousandths % 100 / 10).toInt())
    digits.add((thousandths % 10).toInt())

    return digits
}

fun convertToBaseUnit(value: Double, currentUnit: Unit, setCentimeter: Boolean = false): Double {
    // Pressures are scaled to pascals, percent to a fraction, Celsius and Fahrenheit to kelvin,
    // degrees to radians, and the length, weight and speed units go through UnitConverter. Any
    // other unit throws IllegalArgumentException.
    return when(currentUnit){
        Unit.INCH_OF_MERCURY -> value * 3386.375258
        Unit.MILLIMETRE_OF_MERCURY -> value * 133.32236534674
        Unit.KILO_PASCAL -> value * 1000
        Unit.POUNT_PER_SQUARE_INCH -> value * 6894.744825494
        Unit.MILLI_BAR -> value * 100
        Unit.PERCENT -> value / 100.0
        // RIGHT and LEFT ignore value and map to fixed flags, 1.0 and 0.0.
        Unit.RIGHT -> 1.0
        Unit.LEFT -> 0.0
        Unit.YARD -> UnitConverter.convertYardToMetre(value)
        Unit.INCH -> UnitConverter.convertInchToMetre(value)
        Unit.MILLIMETRE -> UnitConverter.convertMillimetreToMetre(value)
        Unit.METRE -> UnitConverter.convertByDefault(value)
        Unit.GRAM -> UnitConverter.convertGramToGrain(value)
        Unit.GRAIN -> UnitConverter.convertByDefault(value)
        Unit.DEGREE_CELSIUS -> value + 273.15
        Unit.FOOT_PER_SECOND -> UnitConverter.convertFpsToMs(value)
        Unit.METRE_PER_SECOND -> UnitConverter.convertByDefault(value)
        // 32 °F gives (32 + 459.67) * 5 / 9 = 273.15, the same as 0 °C from the line above.
        Unit.DEGREE_FAHRENHEIT ->  (value + 459.67) * 5.0 / 9.0
        // 180 gives PI.
        Unit.DEGREE -> (value * PI) / 180
        else -> throw IllegalArgumentException("unknown unit: $currentUnit")
    }
}
