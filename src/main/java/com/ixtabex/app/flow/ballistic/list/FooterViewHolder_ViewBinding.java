/*
 * Connects the footer row's add-preset button to its holder: the constructor looks up the required
 * view and installs a debounced click listener that calls onAddNewPresetClick, and unbind removes
 * that listener and drops both references, so unbind may run only once.
 */
package com.ixtabex.app.flow.ballistic.list;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class FooterViewHolder_ViewBinding implements Unbinder {
  private FooterViewHolder target;

  /**
   * Kept so that unbind can detach the listener from the same view it was set on.
   */
  private View presetsAddView;

  public FooterViewHolder_ViewBinding(final FooterViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bc_presets_add, "method 'onAddNewPresetClick'");
    presetsAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddNewPresetClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    presetsAddView.setOnClickListener(null);
    presetsAddView = null;
  }
}
