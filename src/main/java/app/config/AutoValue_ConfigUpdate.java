/*
 * Immutable ConfigUpdate that holds one non-null set of updated keys. Equality, hash and text form
 * depend only on that set, so this object equals any ConfigUpdate whose key set is equal.
 */
package app.config;

import java.util.Set;

final class AutoValue_ConfigUpdate extends ConfigUpdate {

  private final Set<String> updatedKeys;

  AutoValue_ConfigUpdate(Set<String> updatedKeys) {
    if (updatedKeys == null) {
      throw new NullPointerException("Null updatedKeys");
    }
    this.updatedKeys = updatedKeys;
  }

  @Override
  public Set<String> getUpdatedKeys() {
    return updatedKeys;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ConfigUpdate) {
      ConfigUpdate that = (ConfigUpdate) o;
      return this.updatedKeys.equals(that.getUpdatedKeys());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Seeds with 1 and multiplies by 1000003 before mixing in the set's hash, so an empty set,
    // whose hash is 0, gives 1000003.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= updatedKeys.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "ConfigUpdate{"
        + "updatedKeys=" + updatedKeys
        + "}";
  }

}
