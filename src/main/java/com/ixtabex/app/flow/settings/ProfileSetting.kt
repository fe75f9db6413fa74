/*
 * A preset setting whose command key is "Profile" and whose selected value is read and written at
 * the nested "Profile"/"Index" config entry.
 */
package com.ixtabex.app.flow.settings

import com.ixtabex.app.R
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.command.CommandTemplate

class ProfileSetting(
    values: List<EnumValue>,
    commandPoster: CommandSender
) : EnumSetting(
    paramId = R.string.Viewfinder_Parameters_Preset,
    values = values,
    commandHelper = CommandTemplate("Profile"),
    commandPoster = commandPoster,
    "Profile",
    "Index"
)
