/*
 * Wires the fragment's set-profile-photo view to onSetPhotoClick through a debounced click
 * listener, after BaseFragment_ViewBinding has bound its views. unbind removes that listener and
 * then hands over to the base class.
 */
package com.ixtabex.app.flow.maps.entrance;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;

public final class SetUserNameFragment_ViewBinding extends BaseFragment_ViewBinding {
  private SetUserNameFragment target;

  private View setPhotoView;

  @UiThread
  public SetUserNameFragment_ViewBinding(final SetUserNameFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvSetProfilePhoto, "method 'onSetPhotoClick'");
    // Kept only so unbind can clear the listener; the fragment has no field for this view.
    setPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetPhotoClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    setPhotoView.setOnClickListener(null);
    setPhotoView = null;

    super.unbind();
  }
}
