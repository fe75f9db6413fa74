/*
 * Looks up the motion detection panel's toggles, containers and seek bar inside a source view and
 * stores them in the panel's fields. It also forwards checked changes of the activation toggle to
 * the panel. The constructor does all of the binding at once. unbind later clears those fields and
 * detaches the listener, and it may run only once.
 */
package com.ixtabex.app.flow.viewfinder.motiondetection;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.view.VerticalSeekBar;

public final class MotionDetectionPanel_ViewBinding implements Unbinder {
  private MotionDetectionPanel target;

  /**
   * Kept apart from the target field so unbind can still detach the listener after the target's
   * fields have been cleared.
   */
  private View motionActivationView;

  public MotionDetectionPanel_ViewBinding(final MotionDetectionPanel target, View source) {
    this.target = target;

    View view;
    // Throws if source lacks this id, so the layout must contain every bound view before the panel
    // is bound.
    view = Utils.findRequiredView(source, R.id.motionActivation, "field 'motionDetectionToggle' and method 'onDetectionChecked$Real_Stream_4_5_13_prodFullRelease'");
    target.motionDetectionToggle = Utils.castView(view, R.id.motionActivation, "field 'motionDetectionToggle'", ToggleButton.class);
    motionActivationView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onDetectionChecked$Real_Stream_4_5_13_prodFullRelease(isChecked);
      }
    });
    target.accuracyToggle = Utils.findRequiredViewAsType(source, R.id.motionAccuracy, "field 'accuracyToggle'", ToggleButton.class);
    target.accuracyContainer = Utils.findRequiredView(source, R.id.accuracyContainer, "field 'accuracyContainer'");
    target.notificationContainer = Utils.findRequiredView(source, R.id.notificationContainer, "field 'notificationContainer'");
    target.accuracySizeBar = Utils.findRequiredViewAsType(source, R.id.verticalSeekBar, "field 'accuracySizeBar'", VerticalSeekBar.class);
  }

  @Override
  public void unbind() {
    MotionDetectionPanel target = this.target;
    // A second call finds target null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.motionDetectionToggle = null;
    target.accuracyToggle = null;
    target.accuracyContainer = null;
    target.notificationContainer = null;
    target.accuracySizeBar = null;

    ((CompoundButton) motionActivationView).setOnCheckedChangeListener(null);
    motionActivationView = null;
  }
}
