/*
 * Binds a DisplayOffRepresenter to its view: the constructor looks up the action button under the
 * given source view, stores it in the target's actionButton field and routes its clicks to
 * onButtonClick, and unbind reverses this once.
 */
package com.ixtabex.app.flow.viewfinder.action;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class DisplayOffRepresenter_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind clears it, so a second unbind call throws.
   */
  private DisplayOffRepresenter target;

  private View actionButtonView;

  public DisplayOffRepresenter_ViewBinding(final DisplayOffRepresenter target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description when the source has no view with this id.
    view = Utils.findRequiredView(source, R.id.action_button, "field 'actionButton' and method 'onButtonClick'");
    target.actionButton = Utils.castView(view, R.id.action_button, "field 'actionButton'", TextView.class);
    actionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    DisplayOffRepresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionButton = null;

    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
  }
}
