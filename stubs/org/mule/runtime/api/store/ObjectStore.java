// Stand-in for the platform's object store, with only the members this library calls.
package org.mule.runtime.api.store;

import java.io.Serializable;
import java.util.List;

public interface ObjectStore {

  boolean contains(String key);

  Serializable retrieve(String key);

  // Fails where the key is already stored.
  void store(String key, Serializable value);

  Serializable remove(String key);

  // Stores the value whether or not the key is already stored.
  void upsert(String key, Serializable value);

  List<String> allKeys();

  boolean isThreadSafe();
}
