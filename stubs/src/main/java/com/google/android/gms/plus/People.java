// Stand-in for the Google+ People API (sign-in service, not rebuilt): the current person is the
// signed-in account's own profile.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {

    /**
     * Loads nothing and returns no result, unlike the SDK's.
     */
    public void loadVisible(GoogleApiClient client, String pageToken) {
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        return client.isConnected() ? new Person(client.getAccountName()) : null;
    }
}
