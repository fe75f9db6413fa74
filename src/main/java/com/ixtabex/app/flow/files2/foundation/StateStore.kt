package com.ixtabex.app.flow.files2.foundation

object StateStore {
    var state = FilesQueue(emptyList(), false, ConvertingState(null, false), emptyList(), deviceSku = "")
        private set

    private val listeners = mutableListOf<(FilesQueue) -> Unit>()

    fun dispatch(action: FilesAction) {
        // The state is replaced before any listener runs, so every listener receives the state
        // after this action.
        state = reduce(state, action)
        listeners.toList().forEach { it.invoke(state) }
    }

    // Calls the listener at once with the current state; the returned function unsubscribes it.
    fun subscribe(listener: (FilesQueue) -> Unit): () -> Unit {
        listeners += listener
        listener(state)
        return { listeners.remove(listener) }
    }
}
