/*
 * Binds the device details screen: four display views go into fields of DeviceDetailsFragment, and
 * six buttons get debounced click listeners. The parent constructor runs first, so the device
 * spinner is already bound when these lookups happen. unbind() reverses that order: it nulls the
 * four fields, then detaches and drops each button listener, and finally lets the parent release
 * the spinner. The ids goToSettings, doCheckForUpdate, getDevicesList, disconnect_device and
 * blueAction are also read as fields by Strategy_ViewBinding.
 */
package com.ixtabex.app.flow.mydevice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class DeviceDetailsFragment_ViewBinding extends BaseDeviceSelectionFragment_ViewBinding {
  /**
   * This field hides the parent's target field, and each class checks and clears its own copy, so
   * the parent's unbind guard still passes when super.unbind() runs.
   */
  private DeviceDetailsFragment target;

  private View aboutDeviceView;

  private View checkForUpdateView;

  private View blueActionView;

  private View goToSettingsView;

  private View getDevicesListView;

  private View disconnectView;

  public DeviceDetailsFragment_ViewBinding(final DeviceDetailsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each typed lookup throws when the id is missing or the view is not of the requested class,
    // so the constructor stops at the first bad view.
    target.deviceImage = Utils.findRequiredViewAsType(source, R.id.deviceImage, "field 'deviceImage'", ImageView.class);
    // deviceBrand is looked up as an ImageView, not as text.
    target.deviceBrand = Utils.findRequiredViewAsType(source, R.id.deviceBrand, "field 'deviceBrand'", ImageView.class);
    target.deviceSerial = Utils.findRequiredViewAsType(source, R.id.deviceSerial, "field 'deviceSerial'", TextView.class);
    target.hardwareVersion = Utils.findRequiredViewAsType(source, R.id.hardwareVersion, "field 'hardwareVersion'", TextView.class);
    // None of the click handlers receive the tapped view; each one calls a no-argument method on
    // the fragment.
    view = Utils.findRequiredView(source, R.id.goToSettings, "method 'onSettingsClick$Real_Stream_4_5_13_prodFullRelease'");
    goToSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingsClick$Real_Stream_4_5_13_prodFullRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.doAboutDevice, "method 'onAboutDeviceClick$Real_Stream_4_5_13_prodFullRelease'");
    aboutDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAboutDeviceClick$Real_Stream_4_5_13_prodFullRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.doCheckForUpdate, "method 'onSoftwareUpdateClick$Real_Stream_4_5_13_prodFullRelease'");
    checkForUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSoftwareUpdateClick$Real_Stream_4_5_13_prodFullRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.getDevicesList, "method 'fetchDevicesClick$Real_Stream_4_5_13_prodFullRelease'");
    getDevicesListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fetchDevicesClick$Real_Stream_4_5_13_prodFullRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.disconnect_device, "method 'onDisconnectClick$Real_Stream_4_5_13_prodFullRelease'");
    disconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDisconnectClick$Real_Stream_4_5_13_prodFullRelease();
      }
    });
    // blueAction is bound last; if it is missing, the listeners set above stay attached and no
    // binding object is returned.
    view = Utils.findRequiredView(source, R.id.blueAction, "method 'onBlueAction$Real_Stream_4_5_13_prodFullRelease'");
    blueActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBlueAction$Real_Stream_4_5_13_prodFullRelease();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceDetailsFragment target = this.target;
    // Releasing twice throws here, before any field is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields lets the fragment drop its view references once the view hierarchy is
    // destroyed.
    target.deviceImage = null;
    target.deviceBrand = null;
    target.deviceSerial = null;
    target.hardwareVersion = null;

    // Each listener is cleared before its reference is dropped, so a tap that arrives after
    // unbinding cannot reach the fragment.
    goToSettingsView.setOnClickListener(null);
    goToSettingsView = null;
    aboutDeviceView.setOnClickListener(null);
    aboutDeviceView = null;
    checkForUpdateView.setOnClickListener(null);
    checkForUpdateView = null;
    getDevicesListView.setOnClickListener(null);
    getDevicesListView = null;
    disconnectView.setOnClickListener(null);
    disconnectView = null;
    blueActionView.setOnClickListener(null);
    blueActionView = null;

    // The parent releases the spinner last, mirroring the constructor, where the spinner was bound
    // first.
    super.unbind();
  }
}
