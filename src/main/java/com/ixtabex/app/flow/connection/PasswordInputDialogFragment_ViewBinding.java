/*
 * Connects a PasswordInputDialogFragment to its inflated view. It fills passwordInput, forwards
 * each finished text change to onPasswordChanged and forwards each showPassword toggle to
 * onShowPasswordChange. The constructor must run before those handlers can fire, and unbind undoes
 * every step so the fragment neither holds the views nor receives their events.
 */
package com.ixtabex.app.flow.connection;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class PasswordInputDialogFragment_ViewBinding implements Unbinder {
  private PasswordInputDialogFragment target;

  /**
   * The view and the watcher are kept so that unbind can remove the exact watcher instance added
   * here.
   */
  private View passwordView;

  private TextWatcher textWatcher;

  private View showPasswordView;

  public PasswordInputDialogFragment_ViewBinding(final PasswordInputDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error ButterKnife raises when the
    // id is missing from source.
    view = Utils.findRequiredView(source, R.id.passwordInput, "field 'passwordInput' and method 'onPasswordChanged'");
    target.passwordInput = Utils.castView(view, R.id.passwordInput, "field 'passwordInput'", EditText.class);
    passwordView = view;
    textWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onPasswordChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(textWatcher);
    // showPassword is only listened to and is not stored on the fragment, so it gets a
    // required-view lookup but no field assignment.
    view = Utils.findRequiredView(source, R.id.showPassword, "method 'onShowPasswordChange'");
    showPasswordView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onShowPasswordChange(p1);
      }
    });
  }

  @Override
  public void unbind() {
    PasswordInputDialogFragment target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordInput = null;

    ((TextView) passwordView).removeTextChangedListener(textWatcher);
    textWatcher = null;
    passwordView = null;
    ((CompoundButton) showPasswordView).setOnCheckedChangeListener(null);
    showPasswordView = null;
  }
}
