package com.ixtabex.app.flow.maps.network

/**
 * Group value with id, name, an integer people field and a nested ResponseGroupAdmin.
 */
data class ResponseGroup(val id: Int, val name: String, val people: Int, val admin: ResponseGroupAdmin)
