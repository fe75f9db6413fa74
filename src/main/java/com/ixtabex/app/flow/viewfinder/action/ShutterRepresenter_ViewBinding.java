/*
 * Binds a ShutterRepresenter to its layout: the action_button view becomes actionButton and
 * forwards clicks to onShutterClick, and the progress view is bound as a plain View; unbind clears
 * both fields and the click listener.
 */
package com.ixtabex.app.flow.viewfinder.action;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class ShutterRepresenter_ViewBinding implements Unbinder {
  private ShutterRepresenter target;

  private View actionButtonView;

  public ShutterRepresenter_ViewBinding(final ShutterRepresenter target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.action_button, "field 'actionButton' and method 'onShutterClick'");
    target.actionButton = Utils.castView(view, R.id.action_button, "field 'actionButton'", TextView.class);
    actionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShutterClick();
      }
    });
    // Kept as a plain View, so no cast or type check is made on the progress view.
    target.progressView = Utils.findRequiredView(source, R.id.progress, "field 'progressView'");
  }

  @Override
  public void unbind() {
    ShutterRepresenter target = this.target;
    // Calling unbind a second time throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionButton = null;
    target.progressView = null;

    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
  }
}
