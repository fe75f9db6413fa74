/*
 * Runs a subclass's click handling only when the device reports a connection, and otherwise shows
 * a long toast asking for internet access.
 */
package com.ixtabex.app.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ixtabex.app.R;
import com.ixtabex.app.net.NetworkUtils;

public abstract class NetworkClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        final Context context = view.getContext();

        if (NetworkUtils.isConnected(context)) {
            onClickWhenConnected(view);
        } else {
            Toast.makeText(context, R.string.Restreaming_Preconditions_NeedInternet,
                    Toast.LENGTH_LONG).show();
        }
    }

    protected abstract void onClickWhenConnected(View view);
}
