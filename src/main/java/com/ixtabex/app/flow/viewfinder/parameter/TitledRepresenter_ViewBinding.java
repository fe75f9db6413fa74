/*
 * Base of the representer bindings: finds the parameter_title TextView in the source view and
 * stores it in the representer's title field. Subclasses call this constructor first and this
 * unbind last.
 */
package com.ixtabex.app.flow.viewfinder.parameter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtabex.app.R;

public class TitledRepresenter_ViewBinding implements Unbinder {
  private TitledRepresenter target;

  public TitledRepresenter_ViewBinding(TitledRepresenter target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.parameter_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    TitledRepresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
