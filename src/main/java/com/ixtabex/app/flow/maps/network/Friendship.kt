/*
 * Friendship states with integer codes, from NotFriend 0 to Blocked 6.
 */
package com.ixtabex.app.flow.maps.network

enum class Friendship(val value: Int) {
    NotFriend(0),
    Pending(1),
    Waiting(2),
    Approved(3),
    Internal(4),
    Rejected(5),
    Blocked(6);
}
