// Stand-in for Google Play services' GoogleAuthUtil (sign-in service, not rebuilt).
package com.google.android.gms.auth;

public class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
}
