/*
 * Binds the device spinner of BaseDeviceSelectionFragment: it stores the spinner in the fragment's
 * field and routes item selections to onDeviceSelected. Subclass bindings call this constructor
 * first and call this unbind() last, so the spinner stays bound for as long as their own views
 * are.
 */
package com.ixtabex.app.flow.mydevice;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;

public class BaseDeviceSelectionFragment_ViewBinding extends BaseFragment_ViewBinding {
  private BaseDeviceSelectionFragment target;

  private View devicesSpinnerView;

  public BaseDeviceSelectionFragment_ViewBinding(final BaseDeviceSelectionFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // One lookup serves both the field and the listener, so a missing devicesSpinner fails the
    // whole binding.
    view = Utils.findRequiredView(source, R.id.devicesSpinner, "field 'devicesSpinner' and method 'onDeviceSelected'");
    // castView throws if the view with this id is not a Spinner.
    target.devicesSpinner = Utils.castView(view, R.id.devicesSpinner, "field 'devicesSpinner'", Spinner.class);
    devicesSpinnerView = view;
    ((android.widget.AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      // Losing the selection is ignored, so the fragment keeps whatever device it last saw.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }

      @Override
      public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
        // Only the position reaches the fragment; the selected view and row id are dropped.
        target.onDeviceSelected(position);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local variable so that its fields can still be cleared after
    // this.target is nulled to mark the binding as released.
    BaseDeviceSelectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.devicesSpinner = null;

    ((AdapterView<?>) devicesSpinnerView).setOnItemSelectedListener(null);
    devicesSpinnerView = null;

    super.unbind();
  }
}
