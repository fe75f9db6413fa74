/*
 * A marker interface with no members, implemented by action data classes such as AddFilesToQueue.
 */
package com.ixtabex.app.flow.files2.foundation

interface FilesAction
