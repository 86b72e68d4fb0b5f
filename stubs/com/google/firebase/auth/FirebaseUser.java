// Stand-in for the account library's FirebaseUser: a signed-in user with its sign-in providers.
package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.List;

import unnamed.ProviderInfo;

/** A signed-in user of the stand-in, known by the providers it signed in with. */
public class FirebaseUser {

    private final List<ProviderInfo> providerData;

    public FirebaseUser(List<? extends ProviderInfo> providerData) {
        this.providerData = new ArrayList<>(providerData);
    }

    public List<? extends ProviderInfo> getProviderData() {
        return providerData;
    }
}
