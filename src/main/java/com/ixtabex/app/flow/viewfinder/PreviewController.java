/*
 * Single-method contract that callers use to stop a running preview.
 */
package com.ixtabex.app.flow.viewfinder;

public interface PreviewController {
    void stopPreview(boolean finishing);
}
