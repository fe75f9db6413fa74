// Stand-in for the Facebook SDK's login screen (FacebookActivity): no real sign-in; it signs in the stand-in
// account at once and returns its token, id, name and the granted permissions (those the app asked for).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    public static final String USER_ID = "100001";
    public static final String USER_NAME = "Stand-in User";

    private static int logins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        Intent data = new Intent()
                .putExtra(EXTRA_TOKEN, "standin-token-" + (++logins))
                .putExtra(EXTRA_USER_ID, USER_ID)
                .putExtra(EXTRA_NAME, USER_NAME)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, permissions == null ? new ArrayList<String>() : permissions);
        setResult(RESULT_OK, data);
        finish();
    }
}
