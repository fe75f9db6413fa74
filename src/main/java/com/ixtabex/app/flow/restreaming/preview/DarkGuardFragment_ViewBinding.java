/*
 * Connects DarkGuardFragment's glowPadView field to the view with id glowPadView in the inflated
 * layout, and clears it again on unbind.
 */
package com.ixtabex.app.flow.restreaming.preview;

import android.view.View;

import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;

import net.frakbot.glowpadbackport.GlowPadView;

public final class DarkGuardFragment_ViewBinding extends BaseFragment_ViewBinding {
    private DarkGuardFragment target;

    public DarkGuardFragment_ViewBinding(DarkGuardFragment target, View source) {
        super(target, source);
        this.target = target;
        target.glowPadView = Utils.findRequiredViewAsType(source, R.id.glowPadView, "field 'glowPadView'", GlowPadView.class);
    }

    @Override
    public void unbind() {
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        DarkGuardFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.glowPadView = null;
        super.unbind();
    }
}
