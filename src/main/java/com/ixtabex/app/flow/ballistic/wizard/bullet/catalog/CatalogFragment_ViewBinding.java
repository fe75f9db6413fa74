/*
 * Binds the catalog fragment's list, three filter labels and a delimiter view from the source
 * view, and routes taps on all three labels to one handler, onShowFilterDialog. Each clickable
 * view is kept in its own field so that unbind can detach its listener. unbind then nulls the
 * fragment's fields and releases the parent binding last. unbind must follow the constructor and
 * may run only once, since a second call throws.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet.catalog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseFragment_ViewBinding;

public final class CatalogFragment_ViewBinding extends BaseFragment_ViewBinding {
  private CatalogFragment target;

  /**
   * Held so unbind can remove the listener placed on this view.
   */
  private View categoryClickView;

  private View manufacturerClickView;

  private View caliberClickView;

  public CatalogFragment_ViewBinding(final CatalogFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.catalog_recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The view variable is reused for each label: it is found once, cast to TextView for the
    // field, then given a listener.
    view = Utils.findRequiredView(source, R.id.category_tv, "field 'categoryTextView' and method 'onShowFilterDialog'");
    target.categoryTextView = Utils.castView(view, R.id.category_tv, "field 'categoryTextView'", TextView.class);
    categoryClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All three labels call the same handler with the tapped view, so the fragment can tell
        // the filters apart only by v.
        target.onShowFilterDialog(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.manufacturer_tv, "field 'manufacturerTextView' and method 'onShowFilterDialog'");
    target.manufacturerTextView = Utils.castView(view, R.id.manufacturer_tv, "field 'manufacturerTextView'", TextView.class);
    manufacturerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowFilterDialog(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.caliber_tv, "field 'caliberTextView' and method 'onShowFilterDialog'");
    target.caliberTextView = Utils.castView(view, R.id.caliber_tv, "field 'caliberTextView'", TextView.class);
    caliberClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowFilterDialog(v);
      }
    });
    target.delimiterCategory = Utils.findRequiredView(source, R.id.delimiter_under_category, "field 'delimiterCategory'");
  }

  @Override
  public void unbind() {
    CatalogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.categoryTextView = null;
    target.manufacturerTextView = null;
    target.caliberTextView = null;
    target.delimiterCategory = null;

    // Removing the listeners drops the anonymous listeners that capture target, so the views no
    // longer reach the fragment.
    categoryClickView.setOnClickListener(null);
    categoryClickView = null;
    manufacturerClickView.setOnClickListener(null);
    manufacturerClickView = null;
    caliberClickView.setOnClickListener(null);
    caliberClickView = null;

    super.unbind();
  }
}
