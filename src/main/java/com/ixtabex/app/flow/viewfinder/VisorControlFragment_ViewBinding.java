/*
 * Binds the visor control fragment's panels, status views, parameter views and click handlers from
 * an inflated layout, after its parent constructor has bound the preview views. Required lookups
 * throw when an id is missing. The motion detection panel and button are optional and may stay
 * null. Click handlers are debouncing listeners that call the fragment's handler methods. Each
 * view that gets a listener is kept in a field so unbind can remove it. unbind clears the
 * fragment's fields, detaches the listeners and then lets the parent clear its own fields.
 */
package com.ixtabex.app.flow.viewfinder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.flow.viewfinder.action.ActionPanelView;
import com.ixtabex.app.flow.viewfinder.motiondetection.MotionDetectionPanel;
import com.ixtabex.app.flow.viewfinder.parameter.view.ParameterView;
import com.ixtabex.app.flow.viewfinder.view.RadioGridLayout;
import com.ixtabex.app.flow.viewfinder.view.TouchInterrupter;
import com.ixtabex.app.flow.viewfinder.view.WiFiView;
import com.ixtabex.app.view.TimerView;

public class VisorControlFragment_ViewBinding extends BasePreviewFragment_ViewBinding {
  private VisorControlFragment target;

  /**
   * These hold the views given listeners here, kept only so unbind can remove those listeners.
   * motionDetectionView stays null when the layout has no motion detection button.
   */
  private View otherParametersView;

  private View motionDetectionView;

  private View previewOverlayView;

  private View menuButtonView;

  public VisorControlFragment_ViewBinding(final VisorControlFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.rightPanel = Utils.findRequiredView(source, R.id.visor_control_right_panel, "field 'rightPanel'");
    target.rightPanelControlsLayout = Utils.findRequiredViewAsType(source, R.id.visor_control_right_panel_controls, "field 'rightPanelControlsLayout'", RadioGridLayout.class);
    target.leftPanel = Utils.findRequiredView(source, R.id.visor_control_left_panel, "field 'leftPanel'");
    // An optional lookup: a layout without this id leaves motionControlPanel null instead of
    // failing.
    target.motionControlPanel = Utils.findOptionalViewAsType(source, R.id.visor_control_motion_detection, "field 'motionControlPanel'", MotionDetectionPanel.class);
    target.actionsPanel = Utils.findRequiredViewAsType(source, R.id.actions_panel, "field 'actionsPanel'", ActionPanelView.class);
    target.guestModeLabel = Utils.findRequiredView(source, R.id.guest_mode_label, "field 'guestModeLabel'");
    target.recImageView = Utils.findRequiredViewAsType(source, R.id.viewfinderRecImage, "field 'recImageView'", ImageView.class);
    // The camera modes view is bound here as a TextView field, while the mode-aware subclass
    // binding sets its click handler.
    target.switchView = Utils.findRequiredViewAsType(source, R.id.viewfinderCamerModes, "field 'switchView'", TextView.class);
    // One required lookup fills both the field and the click target, since they are the same view.
    view = Utils.findRequiredView(source, R.id.openOtherParameters, "field 'openOtherParametersButton' and method 'onOtherParametersClick$Real_Stream_4_5_13_prodFullRelease'");
    target.openOtherParametersButton = view;
    otherParametersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOtherParametersClick$Real_Stream_4_5_13_prodFullRelease();
      }
    });
    target.statusPanel = Utils.findRequiredView(source, R.id.visor_control_status_panel, "field 'statusPanel'");
    target.wifiView = Utils.findRequiredViewAsType(source, R.id.wifiView, "field 'wifiView'", WiFiView.class);
    target.recTimeView = Utils.findRequiredViewAsType(source, R.id.viewfinderRecTimeView, "field 'recTimeView'", TimerView.class);
    target.firstHotProperty = Utils.findRequiredViewAsType(source, R.id.first_hot_property, "field 'firstHotProperty'", ParameterView.class);
    target.secondHotProperty = Utils.findRequiredViewAsType(source, R.id.second_hot_property, "field 'secondHotProperty'", ParameterView.class);
    // Plain findViewById keeps this button optional. castView passes a null through, and the
    // listener is set here, and removed in unbind, only when the view exists.
    view = source.findViewById(R.id.action_motion_detection);
    target.motionDetectionButton = Utils.castView(view, R.id.action_motion_detection, "field 'motionDetectionButton'", ToggleButton.class);
    if (view != null) {
      motionDetectionView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMotionDetectionClick$Real_Stream_4_5_13_prodFullRelease();
        }
      });
    }
    target.touchInterrupter = Utils.findRequiredViewAsType(source, R.id.touch_interrupter, "field 'touchInterrupter'", TouchInterrupter.class);
    target.actualRoot = Utils.findRequiredViewAsType(source, R.id.visor_control_root, "field 'actualRoot'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.theSurfaceOverlay, "method 'onPreviewClick$Real_Stream_4_5_13_prodFullRelease'");
    previewOverlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviewClick$Real_Stream_4_5_13_prodFullRelease();
      }
    });
    // The menu button gets a click listener here and a long-click listener in the viewfinder
    // subclass binding. These are separate listener slots, so neither replaces the other.
    view = Utils.findRequiredView(source, R.id.menuButton, "method 'onMenuButtonClick$Real_Stream_4_5_13_prodFullRelease'");
    menuButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuButtonClick$Real_Stream_4_5_13_prodFullRelease();
      }
    });
    // Collects four views in this order: other parameters, camera modes, first hot property,
    // second hot property. All four are required lookups, so the null filtering never drops one.
    // The first two are the same views already bound above.
    target.rightPanelControls = Utils.listFilteringNull(new View[]{
        Utils.findRequiredView(source, R.id.openOtherParameters, "field 'rightPanelControls'"),
        Utils.findRequiredView(source, R.id.viewfinderCamerModes, "field 'rightPanelControls'"),
        Utils.findRequiredView(source, R.id.first_hot_property, "field 'rightPanelControls'"),
        Utils.findRequiredView(source, R.id.second_hot_property, "field 'rightPanelControls'")});
  }

  @Override
  public void unbind() {
    VisorControlFragment target = this.target;
    // A second unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rightPanel = null;
    target.rightPanelControlsLayout = null;
    target.leftPanel = null;
    target.motionControlPanel = null;
    target.actionsPanel = null;
    target.guestModeLabel = null;
    target.recImageView = null;
    target.switchView = null;
    target.openOtherParametersButton = null;
    target.statusPanel = null;
    target.wifiView = null;
    target.recTimeView = null;
    target.firstHotProperty = null;
    target.secondHotProperty = null;
    target.motionDetectionButton = null;
    target.touchInterrupter = null;
    target.actualRoot = null;
    target.rightPanelControls = null;

    // Listeners are removed only after the fragment's fields are cleared. The motion detection
    // view is checked for null because it may never have been found.
    otherParametersView.setOnClickListener(null);
    otherParametersView = null;
    if (motionDetectionView != null) {
      motionDetectionView.setOnClickListener(null);
      motionDetectionView = null;
    }
    previewOverlayView.setOnClickListener(null);
    previewOverlayView = null;
    menuButtonView.setOnClickListener(null);
    menuButtonView = null;

    // The parent clears the preview fields last, mirroring the constructor, which bound them
    // first.
    super.unbind();
  }
}
