/*
 * Connects an ActualWeatherActivity to its inflated layout. The constructor looks up the toolbar
 * and three weather TextViews in source and stores them in the activity's fields. It also attaches
 * debounced click listeners that forward taps to the activity's handlers, including one on a
 * fourth view that has no field. The private View fields keep the clicked views so unbind can
 * detach their listeners after the activity's fields are nulled, and a second unbind throws
 * IllegalStateException.
 */
package com.ixtabex.app.flow.ballistic.calculator;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public final class ActualWeatherActivity_ViewBinding implements Unbinder {
  private ActualWeatherActivity target;

  private View temperatureTv;

  private View pressureTv;

  private View humidityTv;

  private View usePresetView;

  public ActualWeatherActivity_ViewBinding(ActualWeatherActivity target, View source) {
    this.target = target;

    target.theToolbar = Utils.findRequiredViewAsType(source, R.id.theToolbar, "field 'theToolbar'", Toolbar.class);
    View view;
    // The description string goes into the exception message if the view is missing from source;
    // the same View is then cast to TextView for the field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.outdoor_temperature_tv, "field 'temperatureView' and method 'onTemperatureClick'");
    target.temperatureView = Utils.castView(view, R.id.outdoor_temperature_tv, "field 'temperatureView'", TextView.class);
    temperatureTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked View is cast to TextView before it is passed, so the handler receives the
        // typed view.
        target.onTemperatureClick(Utils.castParam(p0, "doClick", 0, "onTemperatureClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.outdoor_pressure_tv, "field 'pressureView' and method 'onPressureClick'");
    target.pressureView = Utils.castView(view, R.id.outdoor_pressure_tv, "field 'pressureView'", TextView.class);
    pressureTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressureClick(Utils.castParam(p0, "doClick", 0, "onPressureClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.outdoor_humidity_tv, "field 'humidityView' and method 'onHumidityClick'");
    target.humidityView = Utils.castView(view, R.id.outdoor_humidity_tv, "field 'humidityView'", TextView.class);
    humidityTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHumidityClick(Utils.castParam(p0, "doClick", 0, "onHumidityClick", 0, TextView.class));
      }
    });
    // This view is looked up only for its click handler; the activity has no field for it, so
    // unbind clears just its listener.
    view = Utils.findRequiredView(source, R.id.tvUseFromPreset, "method 'onUseFromPresetClick'");
    usePresetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUseFromPresetClick();
      }
    });
  }

  @Override
  public void unbind() {
    ActualWeatherActivity target = this.target;
    // target doubles as the bound flag, so a repeated unbind stops here instead of reaching the
    // already-nulled temperatureTv.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theToolbar = null;
    target.temperatureView = null;
    target.pressureView = null;
    target.humidityView = null;

    temperatureTv.setOnClickListener(null);
    temperatureTv = null;
    pressureTv.setOnClickListener(null);
    pressureTv = null;
    humidityTv.setOnClickListener(null);
    humidityTv = null;
    usePresetView.setOnClickListener(null);
    usePresetView = null;
  }
}
