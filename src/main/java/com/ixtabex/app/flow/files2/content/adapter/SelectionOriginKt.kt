/*
 * Checks whether every file from allFiles(true) has local, or remote, origin; an empty result
 * counts as true.
 */
package com.ixtabex.app.flow.files2.content.adapter

import com.ixtabex.app.flow.files2.content.filtration.FileOrigin
import com.ixtabex.app.flow.files2.foundation.allFiles

fun FileSelection.allLocal(): Boolean = allFiles(true).all { it.fileOrigin == FileOrigin.LOCAL }
fun FileSelection.allRemote(): Boolean = allFiles(true).all { it.fileOrigin == FileOrigin.REMOTE }
