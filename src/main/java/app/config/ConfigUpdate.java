package app.config;

import com.google.auto.value.AutoValue;

import java.util.Set;

/**
 * Class Represents a Real Time Remote Config Update.
 */
@AutoValue
public abstract class ConfigUpdate {

  /**
   * A null set throws NullPointerException. An empty set is accepted.
   */
  public static ConfigUpdate create(Set<String> updatedKeys) {
    return new AutoValue_ConfigUpdate(updatedKeys);
  }

  /**
   * Gets the keys of just updated configs.
   */
  public abstract Set<String> getUpdatedKeys();
}
