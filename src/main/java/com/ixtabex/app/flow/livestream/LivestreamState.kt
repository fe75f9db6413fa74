/*
 * Steps of the livestream start flow, stored by ordinal, so reordering them changes what stored
 * values mean.
 */
package com.ixtabex.app.flow.livestream

enum class LivestreamState {
    NEED_SHOW_TRAFFIC_WARNING,
    NEED_CHECK_CONNECTION,
    NEED_SHOW_SETTINGS_DIALOG,
    NEED_SELECT_CHANNEL,
    NEED_RECONNECT
}
