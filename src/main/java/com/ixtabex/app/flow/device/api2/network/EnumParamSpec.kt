/*
 * Pairs a JSON label with a builder that turns its integer values into a parameter.
 */
package com.ixtabex.app.flow.device.api2.network

import com.ixtabex.app.flow.viewfinder.parameter.BaseParameter2

internal class EnumParamSpec(
    val label: String,
    val extractor: (List<Int>) -> BaseParameter2
)
