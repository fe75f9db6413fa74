/*
 * Fills the view fields of Strategy from the inflated layout: five are typed as TextView and three
 * as plain View. No listeners are attached, so unbind() only checks that it has not already run
 * and then nulls the eight fields. The click handling for several of these same ids is done by
 * DeviceDetailsFragment_ViewBinding.
 */
package com.ixtabex.app.flow.mydevice.strategy;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public class Strategy_ViewBinding implements Unbinder {
  private Strategy target;

  public Strategy_ViewBinding(Strategy target, View source) {
    this.target = target;

    // Typed lookups throw when the id is missing or the view is not a TextView.
    target.lastConnectionStatus = Utils.findRequiredViewAsType(source, R.id.lastConnectionStatus, "field 'lastConnectionStatus'", TextView.class);
    // The view with id softwareVersion is stored in softwareUpdateStatus, so the field name and
    // the id differ.
    target.softwareUpdateStatus = Utils.findRequiredViewAsType(source, R.id.softwareVersion, "field 'softwareUpdateStatus'", TextView.class);
    target.blueAction = Utils.findRequiredViewAsType(source, R.id.blueAction, "field 'blueAction'", TextView.class);
    target.checkForUpdateButton = Utils.findRequiredViewAsType(source, R.id.doCheckForUpdate, "field 'checkForUpdateButton'", TextView.class);
    target.getDevicesList = Utils.findRequiredViewAsType(source, R.id.getDevicesList, "field 'getDevicesList'", TextView.class);
    // These three are kept as plain View, so no type check applies to them.
    target.connectToDeviceReminder = Utils.findRequiredView(source, R.id.connectToDeviceReminder, "field 'connectToDeviceReminder'");
    target.settingsButton = Utils.findRequiredView(source, R.id.goToSettings, "field 'settingsButton'");
    target.disconnectButton = Utils.findRequiredView(source, R.id.disconnect_device, "field 'disconnectButton'");
  }

  @Override
  public void unbind() {
    // The local copy keeps the fields reachable for clearing after this.target is nulled, and that
    // null makes any later unbind call throw.
    Strategy target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lastConnectionStatus = null;
    target.softwareUpdateStatus = null;
    target.blueAction = null;
    target.checkForUpdateButton = null;
    target.getDevicesList = null;
    target.connectToDeviceReminder = null;
    target.settingsButton = null;
    target.disconnectButton = null;
  }
}
