/*
 * Session access level: SessionImpl picks OWNER when AccessLevel is 0, else GUEST.
 */
package com.ixtabex.app.flow.device.api2

enum class OwnerMode {
    OWNER,
    GUEST
}
