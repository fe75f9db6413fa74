/*
 * Fills the adapter row holder's networkNameView from an inflated item view and nulls it on
 * unbind. A second unbind throws IllegalStateException because the holder reference is cleared on
 * the first call.
 */
package com.ixtabex.app.flow.connection;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public class WifiNetworksAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WifiNetworksAdapter.ViewHolder holder;

  @UiThread
  public WifiNetworksAdapter$ViewHolder_ViewBinding(WifiNetworksAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    // Throws if the row layout has no networkName view or it is not a TextView.
    holder.networkNameView = Utils.findRequiredViewAsType(source, R.id.networkName, "field 'networkNameView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WifiNetworksAdapter.ViewHolder holder = this.holder;
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.networkNameView = null;
  }
}
