/*
 * Wires the activity's views and click handlers from a layout root and undoes that in unbind. The
 * constructor fills the three view fields and routes list item clicks, by position, to
 * onSearchResultClick. Demo-mode button clicks go to onDemoModeClick. The list and button views
 * are kept so unbind can remove their listeners.
 */
package com.ixtabex.app.flow.connection;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class WifiConnectionActivity_ViewBinding implements Unbinder {
  private WifiConnectionActivity target;

  private View listView;

  private View demoModeView;

  @UiThread
  public WifiConnectionActivity_ViewBinding(final WifiConnectionActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from the layout; the description names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.theListView, "field 'theListView' and method 'onSearchResultClick'");
    target.theListView = Utils.castView(view, R.id.theListView, "field 'theListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onSearchResultClick(position);
      }
    });
    target.snackbarRootView = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'snackbarRootView'", SwipeRefreshLayout.class);
    target.switchView = Utils.findRequiredViewAsType(source, R.id.wifiSwitch, "field 'switchView'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.toDemoMode, "method 'onDemoModeClick'");
    demoModeView = view;
    // The debouncing listener ignores repeated clicks that arrive in quick succession, so
    // onDemoModeClick is not run twice for one tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDemoModeClick();
      }
    });
  }

  @Override
  public void unbind() {
    WifiConnectionActivity target = this.target;
    // Unbinding is allowed only once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theListView = null;
    target.snackbarRootView = null;
    target.switchView = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
    demoModeView.setOnClickListener(null);
    demoModeView = null;
  }
}
