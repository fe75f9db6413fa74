/*
 * Three-state status with integer codes: Initial 0, Accepted 1, Declined 2.
 */
package com.ixtabex.app.flow.maps.network

enum class FriendshipStatus(val value: Int) {
    Initial(0),
    Accepted(1),
    Declined(2)
}
