/*
 * Event payload carrying an ActualWeather value.
 */
package com.ixtabex.app.ballistic.host.event

import com.ixtabex.app.flow.ballistic.model.ActualWeather

data class UpdatedPresetWrapperEvent(val actualWeather: ActualWeather)
