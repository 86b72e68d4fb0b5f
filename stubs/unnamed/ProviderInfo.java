// Stand-in for the account library's provider entry: which provider a user signed in with.
package unnamed;

/** One sign-in provider of a user, e.g. "google.com". */
public interface ProviderInfo {
    String getProviderId();
}
