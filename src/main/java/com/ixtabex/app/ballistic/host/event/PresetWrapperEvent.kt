/*
 * Event payload carrying a single PresetWrapper instance.
 */
package com.ixtabex.app.ballistic.host.event

import com.ixtabex.app.flow.ballistic.model.PresetWrapper

data class PresetWrapperEvent(val presetWrapper: PresetWrapper)
