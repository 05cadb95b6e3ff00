// Stand-in for the absent Ayla cloud framework class com.aylanetworks.agilelink.framework.PushNotification:
// keeps the push token and plays no sounds of its own.
package com.aylanetworks.agilelink.framework;

import android.util.Log;

public class PushNotification {

    /** The last push registration token handed over, null until the first. */
    public static volatile String registrationToken;

    public static void storeRegistrationToken(String token) {
        registrationToken = token;
        Log.i("PushNotification", "registration token stored");
    }

    /** This stand-in has no sounds of its own: false, so the caller sets its notification tone. */
    public static boolean playSound(String soundName) {
        return false;
    }
}
