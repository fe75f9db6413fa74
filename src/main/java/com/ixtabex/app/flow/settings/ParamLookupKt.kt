/*
 * Maps raw option indices from embedded param data to labelled EnumValue options for each setting
 * type. ParamSettingsFactory calls these through mapNotNull, so indices without a branch are
 * dropped from the offered list.
 */
package com.ixtabex.app.flow.settings

/**
 * Resolvers for user-facing option enums, based on param values.
 * Unknown values resolve to null.
 */

fun autoOffValue(paramValue: Int): EnumValue? {
    // Each branch maps a position index, 0 through 3, to one auto power off option.
    return when (paramValue) {
        0 -> AutoPowerOffOptions.oneMinute()
        1 -> AutoPowerOffOptions.threeMinutes()
        2 -> AutoPowerOffOptions.fiveMinutes()
        3 -> AutoPowerOffOptions.off()
        else -> null
    }
}

fun profileValue(paramValue: Int): EnumValue? {
    return when (paramValue) {
        0 -> PresetOptions.presetA()
        1 -> PresetOptions.presetB()
        2 -> PresetOptions.presetC()
        3 -> PresetOptions.presetD()
        4 -> PresetOptions.presetE()
        else -> null
    }
}

fun languageValue(paramValue: Int): EnumValue? {
    return when (paramValue) {
        // Unlike the other resolvers, the language options receive the index itself as an
        // argument.
        0 -> LanguageOptions.english(0)
        1 -> LanguageOptions.german(1)
        2 -> LanguageOptions.spanish(2)
        3 -> LanguageOptions.french(3)
        4 -> LanguageOptions.russian(4)
        else -> null
    }
}

fun modeShutterValue(value: Int): EnumValue? {
    return when (value) {
        // Index 0 resolves to manual and 2 to auto; any index above 2 falls through to null.
        0 -> ShutterModes.manual
        1 -> ShutterModes.semiAutomatic
        2 -> ShutterModes.auto
        else -> null
    }
}

fun unitsValue(value: Int): EnumValue? {
    return when (value) {
        0 -> UnitModes.meters
        1 -> UnitModes.yards
        else -> null
    }
}
