/*
 * Links the catalog screen's ViewPager and TabLayout fields to views found in the given source
 * view, and clears those fields again on unbind.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet.catalog;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.ixtabex.app.R;

public final class BulletCatalogActivity_ViewBinding implements Unbinder {
  private BulletCatalogActivity target;

  public BulletCatalogActivity_ViewBinding(BulletCatalogActivity target, View source) {
    this.target = target;

    // Both lookups are required: a missing id or a view of another type fails here, at bind time.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.ac_catalog_viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    BulletCatalogActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
  }
}
