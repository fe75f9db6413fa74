/*
 * Wraps a single integer friend_id value in an immutable data class.
 */
package com.ixtabex.app.flow.maps.network

data class RequestFriendId(
    val friend_id: Int
)
