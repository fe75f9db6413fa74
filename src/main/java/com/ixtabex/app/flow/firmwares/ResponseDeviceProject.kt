/*
 * Server reply naming a project by its numeric id.
 */
package com.ixtabex.app.flow.firmwares

data class ResponseDeviceProject(val id: Int, val projectName: String)
