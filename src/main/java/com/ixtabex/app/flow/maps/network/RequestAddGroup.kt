/*
 * Immutable holder for a single group name.
 */
package com.ixtabex.app.flow.maps.network

data class RequestAddGroup(
        val name: String
)
