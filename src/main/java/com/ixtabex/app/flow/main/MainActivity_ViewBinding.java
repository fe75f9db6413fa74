/*
 * Binds the main screen's views to MainActivity. The constructor looks up each required view in
 * the given root, stores some of them in the activity's fields, and attaches click and long-click
 * listeners that call the activity's navigation methods. Every view that gets a listener is also
 * kept here, so unbind can detach it later. unbind may run only once: afterwards the activity's
 * bound fields are null, and a second call throws.
 */
package com.ixtabex.app.flow.main;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class MainActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the binding as already released.
   */
  private MainActivity target;

  /**
   * These view references exist only so unbind can remove the listeners attached below; several of
   * them, such as toMyDevicesView, have no matching field on the activity.
   */
  private View toStreamView;

  private View toViewfinderView;

  private View toDeveloperView;

  private View toMyDevicesView;

  private View toFileManagerView;

  private View toBallisticCalcView;

  private View toMapsView;

  private View toFunctionsView;

  private View toMoreView;

  private View rootViewGroupView;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException with this description if the layout lacks the
    // id, so a renamed or removed id fails at bind time instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.toLiveStream, "field 'toStream' and method 'goToLiveStream'");
    target.toStream = view;
    toStreamView = view;
    // DebouncingOnClickListener drops a click that arrives while another debounced click is still
    // being handled, so a quick double tap does not start the same navigation twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToLiveStream();
      }
    });
    view = Utils.findRequiredView(source, R.id.toViewfinder, "field 'toViewfinder', method 'goToViewfinder', and method 'goToViewfinderLong'");
    target.toViewfinder = view;
    toViewfinderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToViewfinder();
      }
    });
    // The handler's result is returned as is: true consumes the long press, and false lets normal
    // long-press handling continue.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.goToViewfinderLong();
      }
    });
    target.subheaderLayout = Utils.findRequiredViewAsType(source, R.id.subheader, "field 'subheaderLayout'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.toDeveloper, "field 'toDeveloper' and method 'goToDeveloper'");
    target.toDeveloper = view;
    toDeveloperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToDeveloper();
      }
    });
    target.buildVersionLabel = Utils.findRequiredViewAsType(source, R.id.buildVersion, "field 'buildVersionLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toMyDevices, "method 'onMyDeviceClick$Real_Stream_4_1_0_prodARMv7Release'");
    toMyDevicesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyDeviceClick$Real_Stream_4_1_0_prodARMv7Release();
      }
    });
    view = Utils.findRequiredView(source, R.id.toFileManager, "method 'goToFilesManager'");
    toFileManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToFilesManager();
      }
    });
    view = Utils.findRequiredView(source, R.id.toBallisticCalc, "method 'goToBallisticCalc'");
    toBallisticCalcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToBallisticCalc();
      }
    });
    view = Utils.findRequiredView(source, R.id.toMaps, "method 'goToMaps'");
    toMapsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToMaps();
      }
    });
    view = Utils.findRequiredView(source, R.id.toFunctions, "method 'goToFunctions'");
    toFunctionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToFunctions();
      }
    });
    view = Utils.findRequiredView(source, R.id.toMore, "method 'goToMore'");
    toMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToMore();
      }
    });
    // The root container also gets a click listener, so a tap on empty space reaches
    // touchOutsidePopup.
    view = Utils.findRequiredView(source, R.id.rootViewGroup, "method 'touchOutsidePopup'");
    rootViewGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.touchOutsidePopup();
      }
    });
    // Looking the ids up again yields the same view objects as the single fields above; the list
    // order follows the arguments, viewfinder first and then live stream.
    target.buttons = Utils.listOf(
        Utils.findRequiredView(source, R.id.toViewfinder, "field 'buttons'"), 
        Utils.findRequiredView(source, R.id.toLiveStream, "field 'buttons'"));
    // The my-devices and file-manager views have no single field, so the activity can reach them
    // only through this list.
    target.buttonsWithDevicesHistory = Utils.listOf(
        Utils.findRequiredView(source, R.id.toMyDevices, "field 'buttonsWithDevicesHistory'"), 
        Utils.findRequiredView(source, R.id.toFileManager, "field 'buttonsWithDevicesHistory'"));
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are cleared first, and then each stored view loses its listener;
    // otherwise the anonymous listeners would go on referencing the activity.
    target.toStream = null;
    target.toViewfinder = null;
    target.subheaderLayout = null;
    target.toDeveloper = null;
    target.buildVersionLabel = null;
    target.buttons = null;
    target.buttonsWithDevicesHistory = null;

    toStreamView.setOnClickListener(null);
    toStreamView = null;
    toViewfinderView.setOnClickListener(null);
    // toViewfinder is the only view that also has a long-click listener, so both of its listeners
    // are removed.
    toViewfinderView.setOnLongClickListener(null);
    toViewfinderView = null;
    toDeveloperView.setOnClickListener(null);
    toDeveloperView = null;
    toMyDevicesView.setOnClickListener(null);
    toMyDevicesView = null;
    toFileManagerView.setOnClickListener(null);
    toFileManagerView = null;
    toBallisticCalcView.setOnClickListener(null);
    toBallisticCalcView = null;
    toMapsView.setOnClickListener(null);
    toMapsView = null;
    toFunctionsView.setOnClickListener(null);
    toFunctionsView = null;
    toMoreView.setOnClickListener(null);
    toMoreView = null;
    rootViewGroupView.setOnClickListener(null);
    rootViewGroupView = null;
  }
}
