/*
 * Connects a SharpnessRepresenter to its layout: the action_button view becomes the target's
 * actionButton TextView and clicks on it call onButtonClick, until unbind clears both.
 */
package com.ixtabex.app.flow.viewfinder.action;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class SharpnessRepresenter_ViewBinding implements Unbinder {
  private SharpnessRepresenter target;

  /**
   * Held separately from the target so unbind can still remove the click listener after the target
   * reference has been dropped.
   */
  private View actionButtonView;

  public SharpnessRepresenter_ViewBinding(final SharpnessRepresenter target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.action_button, "field 'actionButton' and method 'onButtonClick'");
    target.actionButton = Utils.castView(view, R.id.action_button, "field 'actionButton'", TextView.class);
    actionButtonView = view;
    // The debouncing listener filters rapid repeated clicks before they reach onButtonClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    SharpnessRepresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionButton = null;

    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
  }
}
