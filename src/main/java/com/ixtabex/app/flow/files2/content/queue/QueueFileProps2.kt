/*
 * Holds the display data for the file shown at the top of the download queue, with value equality
 * written by hand over all six properties.
 */
package com.ixtabex.app.flow.files2.content.queue

/**
 * action takes a Unit argument, so callers invoke it as action(Unit).
 */
class QueueFileProps2(
        val name: String,
        val iconImageIndex: Int,
        val description: String,
        val status: String,
        val progress: Int,
        val action: (Unit) -> Unit) {

    /**
     * Equality includes action, and Kotlin lambdas compare by reference, so two props built with
     * separate lambdas are unequal even when every displayed field matches.
     */
    override fun equals(other: Any?) =
            this === other ||
                    other is QueueFileProps2 &&
                    name == other.name &&
                    iconImageIndex == other.iconImageIndex &&
                    description == other.description &&
                    status == other.status &&
                    progress == other.progress &&
                    action == other.action

    /**
     * Combines the same six fields as equals with the multiply-by-31 scheme, so props that are
     * equal always produce the same hash.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + iconImageIndex
        result = 31 * result + description.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + progress
        result = 31 * result + action.hashCode()
        return result
    }

    override fun toString() =
            "FirstFileProps(" +
                    "name=$name, " +
                    "iconImageIndex=$iconImageIndex, " +
                    "description=$description, " +
                    "status=$status, " +
                    "progress=$progress, " +
                    "action=$action)"
}
