package com.ixtabex.app.flow.device.api2.network

import com.ixtabex.app.flow.viewfinder.parameter.BaseParameter2

/**
 * Parameter label paired with a factory for the [BaseParameter2]
 * @param label parameter label
 * @param extractedParam builds the parameter from three values
 */
internal class ParameterEntry(val label: String, val extractedParam: (Int, Int, Int) -> BaseParameter2)
