/*
 * Connects SetRifleFragment to its layout. The constructor finds the sight height, zero range and
 * click value TextViews in source, stores them in the fragment's fields and attaches a debounced
 * click listener to each that calls the matching fragment handler. unbind clears the fragment's
 * fields, removes the listeners, drops its own view references and then unbinds the base binding.
 */
package com.ixtabex.app.flow.ballistic.wizard.rifle;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;

public final class SetRifleFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null from construction until the first unbind; unbind uses null here to detect a second
   * call.
   */
  private SetRifleFragment target;

  /**
   * Kept so unbind can remove the listener from the same view it was set on.
   */
  private View sightHeightView;

  private View clickValueView;

  private View zeroRangeView;

  public SetRifleFragment_ViewBinding(final SetRifleFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws, naming the field and method, if source lacks this id, so the layout
    // must contain all three ids.
    view = Utils.findRequiredView(source, R.id.rifle_sight_height_tv, "field 'sightHeight' and method 'onSighHeightClick'");
    target.sightHeight = Utils.castView(view, R.id.rifle_sight_height_tv, "field 'sightHeight'", TextView.class);
    sightHeightView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap calls
    // onSighHeightClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam converts the clicked View to TextView for the handler's first parameter and
        // throws if it is not a TextView.
        target.onSighHeightClick(Utils.castParam(v, "doClick", 0, "onSighHeightClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rifle_zero_range_tv, "field 'zeroRange' and method 'onZeroRangeClick'");
    target.zeroRange = Utils.castView(view, R.id.rifle_zero_range_tv, "field 'zeroRange'", TextView.class);
    zeroRangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onZeroRangeClick(Utils.castParam(v, "doClick", 0, "onZeroRangeClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rifle_click_value_tv, "field 'clickValue' and method 'onClickValueClick'");
    target.clickValue = Utils.castView(view, R.id.rifle_click_value_tv, "field 'clickValue'", TextView.class);
    clickValueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickValueClick(Utils.castParam(v, "doClick", 0, "onClickValueClick", 0, TextView.class));
      }
    });
  }

  @Override
  public void unbind() {
    SetRifleFragment target = this.target;
    // The first unbind sets target to null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sightHeight = null;
    target.zeroRange = null;
    target.clickValue = null;

    // Listeners are removed before the references are dropped, so the views no longer hold
    // callbacks into the fragment.
    sightHeightView.setOnClickListener(null);
    sightHeightView = null;
    zeroRangeView.setOnClickListener(null);
    zeroRangeView = null;
    clickValueView.setOnClickListener(null);
    clickValueView = null;

    // The base binding is unbound last, after this class has cleared its own fields.
    super.unbind();
  }
}
