/*
 * Wraps a function so that a value can be handed to it through accept.
 */
package com.ixtabex.app.flow.connection.wizard.state

class ValueConsumer<T> (private val action: (T) -> Unit) {

    fun accept(value: T) {
        action(value)
    }
}
