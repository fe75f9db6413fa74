/*
 * Wires one preset row to its holder: the root layout is stored as a checkable layout and sends
 * debounced clicks to onRootClick, the name and date text fields are filled, and the more button
 * sends its clicks, along with the clicked view, to onMenuClick. unbind clears the three fields,
 * detaches both listeners and may run only once.
 */
package com.ixtabex.app.flow.ballistic.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.view.CheckableLinearLayout;

public final class PresetViewHolder_ViewBinding implements Unbinder {
  private PresetViewHolder target;

  private View rootView;

  private View moreView;

  public PresetViewHolder_ViewBinding(final PresetViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.theRoot, "field 'theRoot' and method 'onRootClick'");
    // The root is found once as a plain view for the listener and then cast, which fails if it is
    // not a CheckableLinearLayout.
    target.theRoot = Utils.castView(view, R.id.theRoot, "field 'theRoot'", CheckableLinearLayout.class);
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRootClick();
      }
    });
    target.nameView = Utils.findRequiredViewAsType(source, R.id.bc_preset_name, "field 'nameView'", TextView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.bc_preset_date, "field 'dateView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bc_preset_more, "method 'onMenuClick'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unlike the root click handler, this one receives the clicked view v.
        target.onMenuClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PresetViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theRoot = null;
    target.nameView = null;
    target.dateView = null;

    rootView.setOnClickListener(null);
    rootView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
