/*
 * Tab selection, and every QueueState reduce() builds has exactly one flag true.
 */
package com.ixtabex.app.flow.files2.foundation

data class QueueState(val queueSelected: Boolean, val alreadySelected: Boolean)
