// Stand-in for the Google+ Person (sign-in service, not rebuilt): named after its account, gender
// 0 (male) as Google+ codes it.
package com.google.android.gms.plus.model.people;

public class Person {
    private final String accountName;

    public Person(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Real Google+ returns the profile's own gender.
     */
    public int getGender() {
        return 0;
    }

    public String getDisplayName() {
        return accountName.split("@")[0];
    }
}
