/*
 * Binds SpecifiedFragment's layout to the fragment through ButterKnife. The constructor looks up
 * four title text views and four RangeSeekBar controls by resource id and stores them in the
 * fragment's fields. It then routes four clickable view groups and the weather button to the
 * fragment's handler methods. The five View fields hold those clickable views only so that unbind
 * can remove their listeners later. unbind may run once after construction: it clears everything
 * the constructor set, then lets BaseFragment_ViewBinding clear its own part.
 */
package com.ixtabex.app.flow.ballistic.calculator.specified;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;
import com.ixtabex.app.flow.ballistic.view.RangeSeekBar;

public final class SpecifiedFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null from construction until the first unbind, which sets it to null so that a second call
   * can be detected.
   */
  private SpecifiedFragment target;

  private View distanceView;

  private View angleView;

  private View windSpeedView;

  private View windDirectionView;

  private View setupWeatherView;

  public SpecifiedFragment_ViewBinding(final SpecifiedFragment target, View source) {
    // The base binding handles its own views before this class touches the fragment's fields.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, quoting the given field description,
    // when the id is missing from source or the view has another type. A layout edit therefore
    // fails here rather than as a null later.
    target.bcDistanceTitleView = Utils.findRequiredViewAsType(source, R.id.distance_picker_textView, "field 'bcDistanceTitleView'", TextView.class);
    target.bcAngleTitleView = Utils.findRequiredViewAsType(source, R.id.angle_picker_textView, "field 'bcAngleTitleView'", TextView.class);
    target.bcWindSpeedTitleView = Utils.findRequiredViewAsType(source, R.id.wind_speed_picker_textView, "field 'bcWindSpeedTitleView'", TextView.class);
    target.bcWindDirectionTitleView = Utils.findRequiredViewAsType(source, R.id.wind_direction_picker_textView, "field 'bcWindDirectionTitleView'", TextView.class);
    target.bcDistanceRangeBar = Utils.findRequiredViewAsType(source, R.id.distance_rangeBar, "field 'bcDistanceRangeBar'", RangeSeekBar.class);
    target.bcAngleRangeBar = Utils.findRequiredViewAsType(source, R.id.angle_rangeBar, "field 'bcAngleRangeBar'", RangeSeekBar.class);
    target.bcWindSpeedRangeBar = Utils.findRequiredViewAsType(source, R.id.wind_speed_rangeBar, "field 'bcWindSpeedRangeBar'", RangeSeekBar.class);
    target.bcWindDirectionRangeBar = Utils.findRequiredViewAsType(source, R.id.wind_direction_rangeBar, "field 'bcWindDirectionRangeBar'", RangeSeekBar.class);
    view =
      Utils.findRequiredView(source, R.id.distanceViewGroup, "method 'onDistanceClick'");
    distanceView = view;
    // DebouncingOnClickListener ignores taps that come in quick succession, so a fast double tap
    // calls onDistanceClick once. The anonymous listener captures target, which is why unbind must
    // remove it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDistanceClick();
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
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setupActualWeather();
      }
    });
  }

  @Override
  public void unbind() {
    SpecifiedFragment target = this.target;
    // A second unbind fails fast here, because the first call already set this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bcDistanceTitleView = null;
    target.bcAngleTitleView = null;
    target.bcWindSpeedTitleView = null;
    target.bcWindDirectionTitleView = null;
    target.bcDistanceRangeBar = null;
    target.bcAngleRangeBar = null;
    target.bcWindSpeedRangeBar = null;
    target.bcWindDirectionRangeBar = null;

    // Removing the listener breaks the path from the view back to the fragment through the
    // captured target.
    distanceView.setOnClickListener(null);
    distanceView = null;
    angleView.setOnClickListener(null);
    angleView = null;
    windSpeedView.setOnClickListener(null);
    windSpeedView = null;
    windDirectionView.setOnClickListener(null);
    windDirectionView = null;
    setupWeatherView.setOnClickListener(null);
    setupWeatherView = null;

    // Called last, so the base class clears its bindings only after this class's fields are gone.
    super.unbind();
  }
}
