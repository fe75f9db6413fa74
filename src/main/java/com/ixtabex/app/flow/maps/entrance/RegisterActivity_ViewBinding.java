/*
 * Binds RegisterActivity's sign-up, Facebook and Google buttons on top of the shared entrance
 * binding, which has already stored the email and password fields. Each button gets a debounced
 * click listener that calls the matching activity method. unbind detaches all three listeners and
 * then calls the base unbind to clear the shared fields.
 */
package com.ixtabex.app.flow.maps.entrance;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class RegisterActivity_ViewBinding extends BaseEntranceActivity_ViewBinding {
  private RegisterActivity target;

  private View registerButtonView;

  private View facebookButtonView;

  private View googleButtonView;

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // These are the register layout's own ids; the Facebook and Google handlers have the same
    // names as on the login screen but are called on RegisterActivity.
    view = Utils.findRequiredView(source, R.id.btnGpsRegister, "method 'onRegisterClick'");
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRegisterFacebook, "method 'onFacebookLogin'");
    facebookButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRegisterGoogle, "method 'onGoogleLogin'");
    googleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoogleLogin();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes a second unbind throw here, before the base class's guard
    // is reached.
    target = null;

    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    facebookButtonView.setOnClickListener(null);
    facebookButtonView = null;
    googleButtonView.setOnClickListener(null);
    googleButtonView = null;

    super.unbind();
  }
}
