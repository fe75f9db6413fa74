package com.ixtabex.app.flow.device.api2.network

import com.ixtabex.app.flow.viewfinder.action.Action

/**
 * Action label paired with a factory for the [Action]
 * @param label action label
 * @param extractedAction creates the action
 */
internal class LabeledAction(val label: String, val extractedAction: () -> Action)
