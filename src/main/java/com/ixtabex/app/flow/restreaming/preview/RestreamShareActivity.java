/*
 * Holds two click handlers. One shares the stream account's video URL as plain text through the
 * system chooser. The other moves on to StreamHostActivity unless the device session is in
 * timelapse mode.
 */
package com.ixtabex.app.flow.restreaming.preview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ShareCompat;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseActivity;
import com.ixtabex.app.base.BaseVideoActivity;
import com.ixtabex.app.flow.device.api2.model.CameraParams;
import com.ixtabex.app.flow.livestream.youtube.account.AccountsStore;
import com.ixtabex.app.util.DialogHelper;
import com.ixtabex.app.util.NetworkClickListener;

public final class RestreamShareActivity extends BaseVideoActivity {
    private final NetworkClickListener shareClick = new NetworkClickListener() {
        @Override
        protected void onClickWhenConnected(View v) {
            String text = RestreamShareActivity.buildShareText(v.getContext());
            RestreamShareActivity.shareText(RestreamShareActivity.this, text);
        }
    };
    private final NetworkClickListener launchClick = new NetworkClickListener() {
        @Override
        protected void onClickWhenConnected(View v) {
            // For a timelapse session, only the file-view-mode message is shown and this screen
            // stays open.
            if (CameraParams.isTimelapse(RestreamShareActivity.this.getDevice().getSession().getParams())) {
                DialogHelper.showMessage(RestreamShareActivity.this, R.string.Viewfinder_FileViewMode_Title, R.string.Viewfinder_FileViewMode_Subtitle);
                return;
            }
            BaseActivity.launchActivity(RestreamShareActivity.this, StreamHostActivity.class);
            // Finishing after the launch takes this screen off the back stack, so pressing back
            // from StreamHostActivity does not return here.
            RestreamShareActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Joins the localized prefix and the stored account's video URL with one space; for example,
     * prefix "Watch" and URL "U" give "Watch U".
     */
    static String buildShareText(Context context) {
        String shareLink = new AccountsStore(context).getStreamAccount().getVideoUrl();
        return context.getString(R.string.Restreaming_Sharing_MessagePrefix) + " " + shareLink;
    }

    static void shareText(Activity activity, String text) {
        ShareCompat.IntentBuilder.from(activity).setText(text).setType("text/plain").startChooser();
    }
}
