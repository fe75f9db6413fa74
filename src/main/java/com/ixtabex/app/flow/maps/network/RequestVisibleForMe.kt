/*
 * Java-serializable integer plus Int list, and serializing needs a list instance that is itself
 * serializable.
 */
package com.ixtabex.app.flow.maps.network

import java.io.Serializable

data class RequestVisibleForMe(val visibleForMe: Int, val visibleGroupIds: List<Int>) : Serializable
