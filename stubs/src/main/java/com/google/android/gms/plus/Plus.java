// Stand-in for the Google+ API entry points (sign-in service, not rebuilt).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Plus {
    /**
     * Bare placeholders the builder ignores.
     */
    public static final Object API = new Object();
    public static final Object SCOPE_PLUS_LOGIN = new Object();
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }
    }
}
