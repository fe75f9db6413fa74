/*
 * Looks up the email and password input layouts and fields shared by the entrance screens and
 * stores them on BaseEntranceActivity. Subclass bindings call this constructor first and end their
 * own unbind by calling this one. No listeners are attached here, so unbinding only nulls the four
 * fields.
 */
package com.ixtabex.app.flow.maps.entrance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.flow.maps.commonview.ClearableEditText;

public class BaseEntranceActivity_ViewBinding implements Unbinder {
  private BaseEntranceActivity target;

  @UiThread
  public BaseEntranceActivity_ViewBinding(BaseEntranceActivity target, View source) {
    this.target = target;

    target.emailInputLayout = Utils.findRequiredViewAsType(source, R.id.emailInputLayout, "field 'emailInputLayout'", TextInputLayout.class);
    target.passwordInputLayout = Utils.findRequiredViewAsType(source, R.id.passwordInputLayout, "field 'passwordInputLayout'", TextInputLayout.class);
    // The layout must hold a ClearableEditText under this id; findRequiredViewAsType throws if the
    // view has a different type.
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edtEmail, "field 'edtEmail'", ClearableEditText.class);
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
  }

  /**
   * Overrides must end by calling this method, or the shared fields stay set.
   */
  @Override
  @CallSuper
  public void unbind() {
    BaseEntranceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailInputLayout = null;
    target.passwordInputLayout = null;
    target.edtEmail = null;
    target.edtPassword = null;
  }
}
