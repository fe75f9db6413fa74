/*
 * Adds LoginActivity's email-login, Facebook and Google buttons to the shared entrance binding,
 * each with a debounced click handler. The super constructor binds the email and password fields
 * first. unbind removes this class's listeners and then delegates, so the shared fields are
 * cleared as well.
 */
package com.ixtabex.app.flow.maps.entrance;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class LoginActivity_ViewBinding extends BaseEntranceActivity_ViewBinding {
  /**
   * This class keeps its own typed reference, separate from the base class's private field, and
   * guards its own unbind with it.
   */
  private LoginActivity target;

  private View loginButtonView;

  private View facebookButtonView;

  private View googleButtonView;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnGpsLogin, "method 'onLoginClick'");
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLoginFacebook, "method 'onFacebookLogin'");
    facebookButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLoginGoogle, "method 'onGoogleLogin'");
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
    target = null;

    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    facebookButtonView.setOnClickListener(null);
    facebookButtonView = null;
    googleButtonView.setOnClickListener(null);
    googleButtonView = null;

    // Runs last; a repeated unbind throws at the guard above before it gets here.
    super.unbind();
  }
}
