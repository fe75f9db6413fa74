/*
 * A user entry with id, username, nullable avatar and a FriendshipStatus.
 */
package com.ixtabex.app.flow.maps.network

data class FriendshipCandidate(
        val id: Int,
        val username: String,
        val avatar: String?,
        val friendshipStatus: FriendshipStatus
)
