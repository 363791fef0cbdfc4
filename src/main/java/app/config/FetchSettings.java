/*
 * Holds a fetch timeout and a minimum fetch interval, copied once from a Builder and unchanged
 * after that. The Builder starts from a timeout of 60 and the Remote Config library's default
 * interval, and only the interval can be changed.
 */
package app.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Fetch settings: fetch timeout and minimum interval between fetches.
 */
public class FetchSettings {
  private final long fetchTimeout;

  public long getFetchTimeout() {
    return fetchTimeout;
  }

  public long getMinimumFetchInterval() {
    return minimumFetchInterval;
  }

  private final long minimumFetchInterval;

  private FetchSettings(FetchSettings.Builder builder) {
    fetchTimeout = builder.fetchTimeout;
    minimumFetchInterval = builder.minimumFetchInterval;
  }

  public static class Builder {

    private long fetchTimeout = 60L;
    private long minimumFetchInterval = FirebaseRemoteConfig.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;

    public FetchSettings build() {
      return new FetchSettings(this);
    }

    public FetchSettings.Builder setMinimumFetchInterval(long seconds) {
      // Zero passes this check and only values below 0 throw, leaving the previous interval in
      // place.
      if (seconds < 0) {
        throw new IllegalArgumentException(
            "Minimum interval between fetches has to be a non-negative number. "
                + seconds
                + " is an invalid argument");
      }

      minimumFetchInterval = seconds;
      return this;
    }
  }
}
