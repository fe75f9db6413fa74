/*
 * Looks up the host activity's drawer and navigation view in a source view, stores them in the
 * activity's fields, and clears them again on unbind. The constructor must run first, and unbind
 * works only once, because the stored target is nulled on the first call.
 */
package com.ixtabex.app.host;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.ixtabex.app.R;

public class BaseHostActivity_ViewBinding implements Unbinder {
    private BaseHostActivity target;

    public BaseHostActivity_ViewBinding(BaseHostActivity target, View source) {
        this.target = target;
        // The lookup fails at construction when theDrawer is absent from the source view or is not
        // a DrawerLayout, so the layout must supply both ids.
        target.drawer = Utils.findRequiredViewAsType(source, R.id.theDrawer, "field 'drawer'", DrawerLayout.class);
        target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
    }

    @Override
    public void unbind() {
        BaseHostActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.drawer = null;
        target.navigationView = null;
    }
}
