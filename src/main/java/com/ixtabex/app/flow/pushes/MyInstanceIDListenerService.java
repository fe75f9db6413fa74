/*
 * When the instance ID token is refreshed, this starts the registration service to fetch and store
 * a new token.
 */
package com.ixtabex.app.flow.pushes;

import com.google.android.gms.iid.InstanceIDListenerService;

public final class MyInstanceIDListenerService extends InstanceIDListenerService {

  @Override
  public void onTokenRefresh() {
    RegistrationIntentService.startFromListener(this);
  }

}
