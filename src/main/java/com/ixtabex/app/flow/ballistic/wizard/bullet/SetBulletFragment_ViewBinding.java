/*
 * Wires SetBulletFragment's layout by finding sixteen views and storing them in the fragment's
 * fields. Nine of those views also get debouncing click listeners that call the matching fragment
 * handler. Each of these nine clickable views is kept in a private field so that unbind can detach
 * its listener. Unbind clears the fragment fields, then removes and forgets each listener, and
 * finally lets the base binding clear its part. A second call to unbind throws.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;

public final class SetBulletFragment_ViewBinding extends BaseFragment_ViewBinding {
  private SetBulletFragment target;

  /**
   * Kept only so unbind can detach the listener; it refers to the same view as
   * target.bcCoefficient.
   */
  private View coefficientClickable;
  private View profileClickable;
  private View velocityClickable;
  private View bulletsCatalogClickable;
  private View caliberClickable;
  private View lengthClickable;
  private View weightClickable;
  private View twistTypeClickable;
  private View twistNumberClickable;

  public SetBulletFragment_ViewBinding(SetBulletFragment target, View source) {
    super(target, source);
    this.target = target;

    // Reused for each clickable lookup; it holds the untyped view so the listener can be set on it
    // and the reference kept.
    View view;
    target.bcChooseFromCatalog = Utils.findRequiredViewAsType(source, R.id.from_catalog_switch, "field 'bcChooseFromCatalog'", CompoundButton.class);
    target.gyroSwitch = Utils.findRequiredViewAsType(source, R.id.gyro_effect_switch, "field 'gyroSwitch'", CompoundButton.class);
    target.bcChooseBulletName = Utils.findRequiredViewAsType(source, R.id.bc_catalog_bullet_name, "field 'bcChooseBulletName'", TextView.class);
    // The quoted text names both the field and the handler, and it appears in the error thrown
    // when the id is missing.
    view = Utils.findRequiredView(source, R.id.bcCoeff_field_textView, "field 'bcCoefficient' and method 'onBcCoefficientClick'");
    // castView throws if the found view is not a TextView, so a type change in the layout fails
    // here at bind time rather than on first use.
    target.bcCoefficient = Utils.castView(view, R.id.bcCoeff_field_textView, "field 'bcCoefficient'", TextView.class);
    coefficientClickable = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on a later
    // main-thread pass, so rapid repeat taps call onBcCoefficientClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Uses the captured constructor parameter, not this.target, so the handler still reaches
        // the fragment until unbind removes the listener.
        target.onBcCoefficientClick();
      }
    });
    // Same pattern as the coefficient field: look up the view, cast it to TextView, keep the raw
    // view, and set the listener.
    view = Utils.findRequiredView(source, R.id.bcProfile_field_textView, "field 'bcProfile' and method 'onProfileClick'");
    target.bcProfile = Utils.castView(view, R.id.bcProfile_field_textView, "field 'bcProfile'", TextView.class);
    profileClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bc_velocity_textView, "field 'bcVelocity' and method 'onVelocityClick'");
    target.bcVelocity = Utils.castView(view, R.id.bc_velocity_textView, "field 'bcVelocity'", TextView.class);
    velocityClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVelocityClick();
      }
    });
    // Plain containers with no listeners, so they are only stored here and nulled on unbind.
    target.ballisticParams = Utils.findRequiredViewAsType(source, R.id.ballistic_params_root_layout, "field 'ballisticParams'", ViewGroup.class);
    target.gyroViewGroup = Utils.findRequiredViewAsType(source, R.id.gyro_root_layout, "field 'gyroViewGroup'", ViewGroup.class);
    target.gyroParamsViewGroup = Utils.findRequiredViewAsType(source, R.id.gyro_params_root_layout, "field 'gyroParamsViewGroup'", ViewGroup.class);
    // The whole catalog row is clickable, and it is cast to ViewGroup rather than TextView.
    view = Utils.findRequiredView(source, R.id.bullets_ammunitions_rootLayout, "field 'bulletsAmmunitionsRootView' and method 'onChooseBulletFromCatalogClick'");
    target.bulletsAmmunitionsRootView = Utils.castView(view, R.id.bullets_ammunitions_rootLayout, "field 'bulletsAmmunitionsRootView'", ViewGroup.class);
    bulletsCatalogClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseBulletFromCatalogClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gyro_caliber_textView, "field 'gyroCaliber' and method 'onCaliberClick'");
    target.gyroCaliber = Utils.castView(view, R.id.gyro_caliber_textView, "field 'gyroCaliber'", TextView.class);
    caliberClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCaliberClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gyro_length_textView, "field 'gyroLength' and method 'onLengthClick'");
    target.gyroLength = Utils.castView(view, R.id.gyro_length_textView, "field 'gyroLength'", TextView.class);
    lengthClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLengthClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gyro_weight_textView, "field 'gyroWeigth' and method 'onWeightClick'");
    target.gyroWeigth = Utils.castView(view, R.id.gyro_weight_textView, "field 'gyroWeigth'", TextView.class);
    weightClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeightClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rifle_twist_type_tv, "field 'twistType' and method 'onTwistTypeClick'");
    target.twistType = Utils.castView(view, R.id.rifle_twist_type_tv, "field 'twistType'", TextView.class);
    twistTypeClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to TextView before passing it on, and that view is the
        // one the listener is set on, so the handler receives the twistType view itself.
        target.onTwistTypeClick(Utils.castParam(p0, "doClick", 0, "onTwistTypeClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rifle_twist_number_tv, "field 'twistNumber' and method 'onTwistNumberClick'");
    target.twistNumber = Utils.castView(view, R.id.rifle_twist_number_tv, "field 'twistNumber'", TextView.class);
    twistNumberClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // As with the twist type, the clicked view is cast to TextView and passed into
        // onTwistNumberClick.
        target.onTwistNumberClick(Utils.castParam(p0, "doClick", 0, "onTwistNumberClick", 0, TextView.class));
      }
    });
    // This last lookup has no listener, so it has no matching clickable field.
    target.twistParametersViewGroup = Utils.findRequiredViewAsType(source, R.id.twist_params_rootLayout, "field 'twistParametersViewGroup'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    // The local copy lets this.target be cleared first, so a repeat call throws while the fields
    // below are still reached.
    SetBulletFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bcChooseFromCatalog = null;
    target.gyroSwitch = null;
    target.bcChooseBulletName = null;
    target.bcCoefficient = null;
    target.bcProfile = null;
    target.bcVelocity = null;
    target.ballisticParams = null;
    target.gyroViewGroup = null;
    target.gyroParamsViewGroup = null;
    target.bulletsAmmunitionsRootView = null;
    target.gyroCaliber = null;
    target.gyroLength = null;
    target.gyroWeigth = null;
    target.twistType = null;
    target.twistNumber = null;
    target.twistParametersViewGroup = null;

    // Detaching the listener drops the view's reference to the anonymous class that captured the
    // fragment; the field is nulled right after.
    coefficientClickable.setOnClickListener(null);
    coefficientClickable = null;
    profileClickable.setOnClickListener(null);
    profileClickable = null;
    velocityClickable.setOnClickListener(null);
    velocityClickable = null;
    bulletsCatalogClickable.setOnClickListener(null);
    bulletsCatalogClickable = null;
    caliberClickable.setOnClickListener(null);
    caliberClickable = null;
    lengthClickable.setOnClickListener(null);
    lengthClickable = null;
    weightClickable.setOnClickListener(null);
    weightClickable = null;
    twistTypeClickable.setOnClickListener(null);
    twistTypeClickable = null;
    twistNumberClickable.setOnClickListener(null);
    twistNumberClickable = null;

    // The base binding is cleared last, after this class's fields and listeners.
    super.unbind();
  }
}
