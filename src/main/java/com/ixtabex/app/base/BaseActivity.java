/*
 * Base activity that wraps its context in the app locale, creates a MainNavigator in onCreate, and
 * sends Back through that navigator before the default behaviour runs. The language code read in
 * onCreate is compared again in onStart, and a mismatch recreates the activity so its resources
 * reload in the new language. Messages that MessagePusher puts on an intent are shown when the
 * activity receives a new intent. If the Play Services error dialog is cancelled, the task's
 * activities are closed.
 */
package com.ixtabex.app.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.GoogleApiAvailability;

import butterknife.ButterKnife;

import com.ixtabex.app.analytics.AnalyticsTracker;
import com.ixtabex.app.flow.functions.LocaleContextWrapper;

public abstract class BaseActivity extends AppCompatActivity implements DialogInterface.OnCancelListener {

    private MainNavigator navigator;
    private String instanceId;

    /**
     * REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking a
     * new one, and that instance then gets the intent in onNewIntent.
     */
    protected static <T extends BaseActivity> void launchActivity(Context context,
            Class<T> activity) {
        context.startActivity(new Intent(context, activity)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    protected void onPlayServicesAvailable() {
    }

    protected String getScreenName() {
        return null;
    }

    @Override
    public boolean onSupportNavigateUp() {
        getSupportFragmentManager().popBackStack();

        return true;
    }

    protected boolean checkPlayServices() {
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int code = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // 0 means the services are available; otherwise show the error dialog
        if (code != 0) {
            // The activity is passed as the cancel listener, so cancelling this dialog reaches
            // onCancel and finishes the task's activities.
            googleApiAvailability.showErrorDialogFragment(this, code, 121, this);
            return false;
        } else {
            onPlayServicesAvailable();
            return true;
        }
    }

    public final MainNavigator getNavigator() {
        return navigator;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    protected final <T extends BaseActivity> void launch(Class<T> activity) {
        launchActivity(this, activity);
    }

    protected void onBackPressedDefault() {
        super.onBackPressed();
    }

    /**
     * Must run after onCreate, because navigator is null until then; the second bind fills the
     * navigator's bound fields from this activity's views.
     */
    protected final void setContentViewAndBind(int layoutResID) {
        super.setContentView(layoutResID);

        ButterKnife.bind(this);
        ButterKnife.bind(navigator, this);
    }

    @Override
    public void onBackPressed() {
        // The top fragment chain is asked first, and the default Back runs only if nothing there
        // consumes the press.
        if (!navigator.handlesBackPress()) {
            onBackPressedDefault();
        }
    }

    /**
     * Passed to setLocalNightMode in onCreate; subclasses override it to pick another mode.
     */
    protected int getDefaultMode() {
        return 1;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.logScreenView(this, getScreenName());
        navigator = new MainNavigator(this);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        applyLocale();
        getDelegate().setLocalNightMode(getDefaultMode());
    }

    private void applyLocale() {
        LocaleContextWrapper.wrap(this);

        // Stored so onStart can tell whether the language changed while the activity was stopped.
        instanceId = LocaleContextWrapper.getLanguageCode(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        MessagePusher.showPendingMessage(this, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (LocaleContextWrapper.isLanguage(this, instanceId)) {
            LocaleContextWrapper.wrap(this);
        } else {
            recreate();
        }
    }

}
