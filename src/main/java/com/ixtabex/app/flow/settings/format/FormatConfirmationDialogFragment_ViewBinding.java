/*
 * Attaches a text watcher to the protection message field of a FormatConfirmationDialogFragment,
 * so that each finished edit passes the field's Editable to the fragment's handler method, and
 * detaches the watcher on unbind. The watcher is kept in a field because removing it needs the
 * same instance that was added. The binding sets no fields on the fragment itself.
 */
package com.ixtabex.app.flow.settings.format;

import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class FormatConfirmationDialogFragment_ViewBinding implements Unbinder {
  private FormatConfirmationDialogFragment target;

  private View protectionMessageView;

  private TextWatcher protectionMessageTextWatcher;

  @UiThread
  public FormatConfirmationDialogFragment_ViewBinding(final FormatConfirmationDialogFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.protectionMessage, "method 'onProtectoinTextChanged$Real_Stream_4_1_0_prodARMv7Release'");
    protectionMessageView = view;
    // Only afterTextChanged forwards anything, and the other two callbacks are empty. The handler
    // therefore sees the text once per change, after the change has been applied.
    protectionMessageTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onProtectoinTextChanged$Real_Stream_4_1_0_prodARMv7Release(p0);
      }
    };
    ((TextView) view).addTextChangedListener(protectionMessageTextWatcher);
  }

  @Override
  public void unbind() {
    // Calling unbind twice throws, since target is null after the first call.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    ((TextView) protectionMessageView).removeTextChangedListener(protectionMessageTextWatcher);
    protectionMessageTextWatcher = null;
    protectionMessageView = null;
  }
}
