/*
 * Binds the outdoor fragment's temperature, pressure and humidity labels and sends a tap on each
 * to its own handler, passing the tapped label as a TextView. Each label's view is kept in a
 * separate field so unbind can remove its listener after the fragment's fields are nulled. The
 * parent binding is released last, and a second unbind throws.
 */
package com.ixtabex.app.flow.ballistic.wizard.outdoor;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;

public final class SetOutdoorFragment_ViewBinding extends BaseFragment_ViewBinding {
  private SetOutdoorFragment target;

  /**
   * Kept so unbind can detach the listener; until then it holds the same view as
   * target.temperatureView.
   */
  private View temperatureClickView;

  private View pressureClickView;

  private View humidityClickView;

  public SetOutdoorFragment_ViewBinding(final SetOutdoorFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.outdoor_temperature_tv, "field 'temperatureView' and method 'onTemperatureClick'");
    target.temperatureView = Utils.castView(view, R.id.outdoor_temperature_tv, "field 'temperatureView'", TextView.class);
    temperatureClickView = view;
    // The debouncing listener drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam narrows v to TextView for the handler; it cannot fail here because castView
        // already checked that this view is a TextView.
        target.onTemperatureClick(Utils.castParam(v, "doClick", 0, "onTemperatureClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.outdoor_pressure_tv, "field 'pressureView' and method 'onPressureClick'");
    target.pressureView = Utils.castView(view, R.id.outdoor_pressure_tv, "field 'pressureView'", TextView.class);
    pressureClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPressureClick(Utils.castParam(v, "doClick", 0, "onPressureClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.outdoor_humidity_tv, "field 'humidityView' and method 'onHumidityClick'");
    target.humidityView = Utils.castView(view, R.id.outdoor_humidity_tv, "field 'humidityView'", TextView.class);
    humidityClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHumidityClick(Utils.castParam(v, "doClick", 0, "onHumidityClick", 0, TextView.class));
      }
    });
  }

  @Override
  public void unbind() {
    SetOutdoorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.temperatureView = null;
    target.pressureView = null;
    target.humidityView = null;

    // The listeners capture target, so they are removed before the click views are dropped.
    temperatureClickView.setOnClickListener(null);
    temperatureClickView = null;
    pressureClickView.setOnClickListener(null);
    pressureClickView = null;
    humidityClickView.setOnClickListener(null);
    humidityClickView = null;

    super.unbind();
  }
}
