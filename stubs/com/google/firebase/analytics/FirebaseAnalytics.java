// Stand-in for Firebase Analytics (not served by the registry): keeps the logged events in memory
// and writes them to logcat; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static final class Param {
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private final List<String> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void logEvent(String name, Bundle params) {
        String line = name + " " + (params == null ? "{}" : params.toString());
        events.add(line);
        Log.i("FirebaseAnalytics", line);
    }

    public synchronized void setCurrentScreen(Activity activity, String screenName, String classOverride) {
        events.add("screen " + screenName);
    }

    /** The events logged so far, oldest first. */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
