// Stand-in for the ads library's AdRequest: an empty request built by its Builder.
package com.google.android.gms.ads;

/** A request for an ad. It carries nothing. */
public class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
