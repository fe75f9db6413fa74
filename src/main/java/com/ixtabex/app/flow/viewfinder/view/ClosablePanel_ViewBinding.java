/*
 * Binds clicks on the close_panel view to the panel's onCloseClick through a debounced listener.
 * The panel gets no field for the view itself, so unbind only detaches the listener. Subclasses
 * chain their constructors and unbinds onto this class.
 */
package com.ixtabex.app.flow.viewfinder.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public class ClosablePanel_ViewBinding implements Unbinder {
  private ClosablePanel target;

  private View closePanelView;

  public ClosablePanel_ViewBinding(final ClosablePanel target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.close_panel, "method 'onCloseClick'");
    closePanelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Checks this.target directly because there are no target fields to clear.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    closePanelView.setOnClickListener(null);
    closePanelView = null;
  }
}
