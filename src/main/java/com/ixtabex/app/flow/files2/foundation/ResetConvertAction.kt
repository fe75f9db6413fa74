/*
 * An action for reduce() to clear convertState and recompute isNeedKeepScreen.
 */
package com.ixtabex.app.flow.files2.foundation

class ResetConvertAction : FilesAction
