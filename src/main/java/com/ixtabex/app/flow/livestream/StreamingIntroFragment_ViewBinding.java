/*
 * Wires the intro fragment's start button to its click handler and tears that wiring down again.
 * The constructor first lets BaseFragment_ViewBinding bind the shared views, then finds the button
 * and attaches a debounced listener. unbind() must run only once: it clears the listener and this
 * class's references before delegating to the parent.
 */
package com.ixtabex.app.flow.livestream;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;

public final class StreamingIntroFragment_ViewBinding extends BaseFragment_ViewBinding {
  private StreamingIntroFragment target;

  private View startButton;

  public StreamingIntroFragment_ViewBinding(StreamingIntroFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The lookup throws if the inflated layout has no view with this id, and the description
    // string names the handler in that error message.
    view = Utils.findRequiredView(source, R.id.btnLivestreamStart, "method 'onStartButtonClick'");
    startButton = view;
    // The debounced listener turns rapid repeat taps into a single onStartButtonClick call, and it
    // passes the tapped view through.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartButtonClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call fails here, before any listener is touched.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    startButton.setOnClickListener(null);
    startButton = null;

    super.unbind();
  }
}
