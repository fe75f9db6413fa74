/*
 * Binds TableFragment's layout through ButterKnife. It stores five title text views and five
 * RangeSeekBar controls, for distance, steps, angle, wind speed and wind direction, in the
 * fragment's fields. It also stores the results RecyclerView and a progress view. Five input
 * groups and the weather button are routed to the fragment's handlers, and their views are kept so
 * that unbind can detach the listeners. unbind may run once; it clears fields and listeners before
 * delegating to BaseFragment_ViewBinding.
 */
package com.ixtabex.app.flow.ballistic.calculator.table;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;
import com.ixtabex.app.flow.ballistic.view.RangeSeekBar;

public final class TableFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as cleared.
   */
  private TableFragment target;

  /**
   * These six View fields hold the clickable views only so that unbind can still reach them after
   * the fragment's fields are cleared.
   */
  private View distanceView;

  private View stepsView;

  private View angleView;

  private View windSpeedView;

  private View windDirectionView;

  private View setupWeatherView;

  public TableFragment_ViewBinding(final TableFragment target, View source) {
    // The base class binds its own views first.
    super(target, source);

    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws IllegalStateException that quotes the field
    // name given here, so a mismatched layout fails when the fragment is bound.
    target.bcDistanceTitleView = Utils.findRequiredViewAsType(source, R.id.distance_picker_textView, "field 'bcDistanceTitleView'", TextView.class);
    target.bcStepsTitleView = Utils.findRequiredViewAsType(source, R.id.steps_picker_textView, "field 'bcStepsTitleView'", TextView.class);
    target.bcAngleTitleView = Utils.findRequiredViewAsType(source, R.id.angle_picker_textView, "field 'bcAngleTitleView'", TextView.class);
    target.bcWindDirectionTitleView = Utils.findRequiredViewAsType(source, R.id.wind_direction_picker_textView, "field 'bcWindDirectionTitleView'", TextView.class);
    target.bcWindSpeedTitleView = Utils.findRequiredViewAsType(source, R.id.wind_speed_picker_textView, "field 'bcWindSpeedTitleView'", TextView.class);
    target.bcDistanceRangeBar = Utils.findRequiredViewAsType(source, R.id.distance_rangeBar, "field 'bcDistanceRangeBar'", RangeSeekBar.class);
    target.bcStepsRangeBar = Utils.findRequiredViewAsType(source, R.id.steps_rangeBar, "field 'bcStepsRangeBar'", RangeSeekBar.class);
    target.bcAngleRangeBar = Utils.findRequiredViewAsType(source, R.id.angle_rangeBar, "field 'bcAngleRangeBar'", RangeSeekBar.class);
    target.bcWindSpeedRangeBar = Utils.findRequiredViewAsType(source, R.id.wind_speed_rangeBar, "field 'bcWindSpeedRangeBar'", RangeSeekBar.class);
    target.bcWindDirectionRangeBar = Utils.findRequiredViewAsType(source, R.id.wind_direction_rangeBar, "field 'bcWindDirectionRangeBar'", RangeSeekBar.class);
    // Typed as RecyclerView, so a layout that puts another kind of view under this id fails at
    // bind time.
    target.bcResultsList = Utils.findRequiredViewAsType(source, R.id.bc_table_results, "field 'bcResultsList'", RecyclerView.class);
    // findRequiredView does no type check, so any view type under this id is accepted for
    // bcProgressView.
    target.bcProgressView = Utils.findRequiredView(source, R.id.bc_calculator_progress, "field 'bcProgressView'");
    view =
      Utils.findRequiredView(source, R.id.distanceViewGroup, "method 'onDistanceClick'");
    distanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDistanceClick();
      }
    });
    view =
      Utils.findRequiredView(source, R.id.stepsViewGroup, "method 'onStepsClick'");
    stepsView = view;
    // Debounced like the other groups, so a rapid second tap on steps does not call onStepsClick
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStepsClick();
      }
    });
    view =
      Utils.findRequiredView(source, R.id.angleViewGroup, "method 'onAngleClick'");
    angleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAngleClick();
      }
    });
    view =
      Utils.findRequiredView(source, R.id.windSpeedViewGroup, "method 'onWindSpeedClick'");
    windSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWindSpeedClick();
      }
    });
    view =
      Utils.findRequiredView(source, R.id.windDirectionViewGroup, "method 'onWindDirectionClick'");
    windDirectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWindDirectionClick();
      }
    });
    view =
      Utils.findRequiredView(source, R.id.btnSetupWeather, "method 'setupActualWeather'");
    setupWeatherView = view;
    // The anonymous listener holds a reference to target until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setupActualWeather();
      }
    });
  }

  @Override
  public void unbind() {
    TableFragment target = this.target;
    // Guards against a second unbind, since the first call sets this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bcDistanceTitleView = null;
    target.bcStepsTitleView = null;
    target.bcAngleTitleView = null;
    target.bcWindDirectionTitleView = null;
    target.bcWindSpeedTitleView = null;
    target.bcDistanceRangeBar = null;
    target.bcStepsRangeBar = null;
    target.bcAngleRangeBar = null;
    target.bcWindSpeedRangeBar = null;
    target.bcWindDirectionRangeBar = null;
    // The results list and progress view are nulled like the other fields, so fragment code that
    // runs after unbind sees null for them.
    target.bcResultsList = null;
    target.bcProgressView = null;

    // Each listener is removed before its view reference is dropped; once the field is null, the
    // view could no longer be reached.
    distanceView.setOnClickListener(null);
    distanceView = null;
    stepsView.setOnClickListener(null);
    stepsView = null;
    angleView.setOnClickListener(null);
    angleView = null;
    windSpeedView.setOnClickListener(null);
    windSpeedView = null;
    windDirectionView.setOnClickListener(null);
    windDirectionView = null;
    setupWeatherView.setOnClickListener(null);
    setupWeatherView = null;

    // Runs last, so the base-class bindings outlive this class's bindings for the whole of unbind.
    super.unbind();
  }
}
