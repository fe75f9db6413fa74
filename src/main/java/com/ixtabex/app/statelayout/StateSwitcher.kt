/*
 * Shows exactly one of the content, progress and empty views, because every show method passes one
 * true flag to applyVisibility. The queue manager view is toggled on its own and is never touched
 * by the show methods.
 */
package com.ixtabex.app.statelayout

import android.view.View

/**
 * Responsible for visibility changes of the content, progress, empty and queue manager views.
 */
class StateSwitcher(
    private val content: View,
    private val progress: View,
    private val empty: View,
    private val queueManager: View
) {

    fun showContent() {
        applyVisibility(
            contentVisible = true,
            progressVisible = false,
            emptyVisible = false
        )
    }

    fun showEmpty() {
        applyVisibility(
            contentVisible = false,
            progressVisible = false,
            emptyVisible = true
        )
    }

    fun showProgress() {
        applyVisibility(
            contentVisible = false,
            progressVisible = true,
            emptyVisible = false
        )
    }

    fun setQueueManagerVisible(visible: Boolean) {
        applyQueueManagerVisibility(visible)
    }

    // Private

    private fun applyQueueManagerVisibility(visible: Boolean) {
        // GONE removes the queue manager from layout, unlike the other views.
        queueManager.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun applyVisibility(
        contentVisible: Boolean,
        progressVisible: Boolean,
        emptyVisible: Boolean
    ) {
        setViewVisible(content, contentVisible)
        setViewVisible(progress, progressVisible)
        setViewVisible(empty, emptyVisible)
    }

    private fun setViewVisible(view: View, isVisible: Boolean) {
        // INVISIBLE keeps a hidden view's layout space, so switching states does not resize the
        // surrounding layout.
        view.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

}
