/*
 * Fetches a push registration token on the IntentService worker thread, passes it to
 * PushTokenHandler, then stores it in private shared preferences under one key. The service is
 * started either directly through start or from the token refresh listener, and each start queues
 * one onHandleIntent run. A failure at any step is logged, and the steps after it are skipped.
 */
package com.ixtabex.app.flow.pushes;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.iid.InstanceID;
import com.ixtabex.app.R;

public final class RegistrationIntentService extends IntentService {

  private static final String WORKER_NAME = "RegistrationIntentService";

  public RegistrationIntentService() {
    super(WORKER_NAME);
  }


  @Override
  protected void onHandleIntent(Intent intent) {
    try {
      InstanceID instID = InstanceID.getInstance(this);
      MyGcmListenerService.logger.debug("GCM Id: " + instID.getId());
      // The sender ID comes from a string resource, the scope is "GCM", and no extra options are
      // passed.
      String token = instID.getToken(getString(R.string.gcm_defaultSenderId),
          "GCM",
          null);
      MyGcmListenerService.logger.debug("GCM Registration Token received");
      com.ixtabex.app.flow.pushes.PushTokenHandler.onNewToken(token, this);
      TokenPreferences.saveToken(this, token);
    } catch (Exception e) {
      MyGcmListenerService.logger.error(e);
    }
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, RegistrationIntentService.class);
    context.startService(intent);
  }

  static void startFromListener(Context context) {
    RegistrationIntentService.start(context);
  }


  private static final class TokenPreferences {

    private static SharedPreferences prefs(Context context) {
      return context.getSharedPreferences("gcm_settings.prefs", Context.MODE_PRIVATE);
    }

    static void saveToken(Context context, String token) {
      prefs(context).edit().putString("key_token", token).apply();
    }
  }

}
