/*
 * Pairs a setting key with its command prefix, which defaults to "set<key>?newValue=", e.g.
 * "setZoom?newValue=".
 */
package com.ixtabex.app.flow.viewfinder.command

class CommandTemplate(val key: String, val commandPrefix: String) {

    constructor(key: String): this(
            key,
            "set${key}?newValue="
    )
}
