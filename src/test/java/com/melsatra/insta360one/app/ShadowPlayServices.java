/*
 * Two shadows share PACKAGE. Availability reports Play services as present exactly when the
 * package manager knows that package name. Tokens hands out a token only when Availability reports
 * success. A test makes the services present by adding a package of that name to the host's
 * package manager, and absent by leaving it out.
 */
package com.melsatra.insta360one.app;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's Google Play services (every run takes these shadows, robolectric.properties), another
 * app on a device, as the Play services client library the app calls meets it: there when its
 * package is installed (Android checks its Google signature as well, which no host here can have),
 * it then hands an account a token for the scope asked.
 */
public final class ShadowPlayServices {

    public static final String PACKAGE = "com.google.android.gms";

    private ShadowPlayServices() {
    }

    @Implements(value = GooglePlayServicesUtilLight.class, isInAndroidSdk = false)
    public static class Availability {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            try {
                // Any package with this name counts: no signature is checked, and minApkVersion is
                // ignored.
                context.getPackageManager().getPackageInfo(PACKAGE, 0);
                return ConnectionResult.SUCCESS;
            } catch (PackageManager.NameNotFoundException e) {
                return ConnectionResult.SERVICE_MISSING;
            }
        }
    }

    @Implements(value = GoogleAuthUtil.class, isInAndroidSdk = false)
    public static class Tokens {
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
            // The shadow method is called directly, so the same package check decides here.
            if (Availability.isGooglePlayServicesAvailable(context, 0) != ConnectionResult.SUCCESS) {
                throw new GoogleAuthException("ServiceMissing");
            }
            // The scope is ignored; an account "tester" gets "play-tester".
            return "play-" + accountName;
        }
    }
}
