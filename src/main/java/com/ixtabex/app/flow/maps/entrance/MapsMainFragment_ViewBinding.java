/*
 * Binds MapsMainFragment's login and register buttons to debounced click handlers, on top of
 * BaseFragment_ViewBinding, whose constructor runs first with the same root view. unbind detaches
 * both listeners and then calls the base unbind, so release happens in the reverse order of
 * binding.
 */
package com.ixtabex.app.flow.maps.entrance;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;

public final class MapsMainFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set to null by unbind; a second call then throws before touching any view.
   */
  private MapsMainFragment target;

  private View loginButtonView;

  private View registerButtonView;

  @UiThread
  public MapsMainFragment_ViewBinding(final MapsMainFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnLogin, "method 'onLoginClick'");
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRegister, "method 'onRegisterClick'");
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;

    // Called last, so the base binding's cleanup runs only after this class's guard has passed.
    super.unbind();
  }
}
