package app.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

import javax.annotation.Nonnull;

/**
 * Event Listener that's executed when remote config updates.
 */
public interface ConfigUpdateListener {
  /**
   * Method that's called when there's an update in firebase config.
   */
  void onUpdate(ConfigUpdate configUpdate);

  /**
   * Method that's called when there's a real time config client error.
   */
  void onError(@Nonnull FirebaseRemoteConfigException error);
}
