/*
 * Connects the permission button in a CheckGpsFragment's view to the fragment's
 * onGetPermissionsClick through a debouncing click listener. The superclass binds its own views
 * first, and unbind clears this class's listener before handing over to the superclass, so
 * teardown runs in reverse order of setup.
 */
package com.ixtabex.app.flow.maps.mainflow;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;

public final class CheckGpsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private CheckGpsFragment target;

  private View gpsWelcomeLoginView;

  @UiThread
  public CheckGpsFragment_ViewBinding(final CheckGpsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnGetPermission, "method 'onGetPermissionsClick'");
    gpsWelcomeLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetPermissionsClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is set to null on the first call.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    gpsWelcomeLoginView.setOnClickListener(null);
    gpsWelcomeLoginView = null;

    super.unbind();
  }
}
