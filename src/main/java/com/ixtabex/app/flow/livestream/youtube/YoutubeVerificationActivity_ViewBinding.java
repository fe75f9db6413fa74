/*
 * Connects the verify-account button of YoutubeVerificationActivity to that activity's check
 * handler. It implements Unbinder directly rather than extending a base binding, so it binds and
 * clears only this one button. unbind() may be called once; after that the target is null and a
 * repeat call throws.
 */
package com.ixtabex.app.flow.livestream.youtube;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class YoutubeVerificationActivity_ViewBinding implements Unbinder {
  private YoutubeVerificationActivity target;

  private View verifyButton;

  public YoutubeVerificationActivity_ViewBinding(final YoutubeVerificationActivity target,
      View source) {
    this.target = target;

    View view;
    // If btnVerifyAccount is missing from the layout, the lookup throws, and the message names the
    // handler that could not be bound.
    view = Utils.findRequiredView(source, R.id.btnVerifyAccount, "method 'onCheckStreamClick$Real_Stream_4_5_13_prodFullRelease'");
    verifyButton = view;
    // The handler takes no arguments, so the clicked view is dropped, and debouncing collapses
    // quick double taps into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCheckStreamClick$Real_Stream_4_5_13_prodFullRelease();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Detaching the listener stops later taps from reaching an activity that has already been
    // unbound.
    verifyButton.setOnClickListener(null);
    verifyButton = null;
  }
}
