/*
 * One device entry sent when asking for firmware; country defaults to empty.
 */
package com.ixtabex.app.flow.firmwares

data class RequestDevice(val sku: String, val series: String, val deviceVersion: String, val version: Int, val country: String = "")
