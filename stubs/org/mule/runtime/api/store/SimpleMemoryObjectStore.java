// Stand-in for the platform's thread-safe in-memory object store.
package org.mule.runtime.api.store;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleMemoryObjectStore implements ObjectStore {

  private final Map<String, Serializable> entries = new ConcurrentHashMap<>();

  @Override
  public boolean contains(String key) {
    return entries.containsKey(key);
  }

  /**
   * A missing key gives null in this stub, unlike the platform's in-memory store, which throws.
   */
  @Override
  public Serializable retrieve(String key) {
    return entries.get(key);
  }

  @Override
  public void store(String key, Serializable value) {
    if (entries.putIfAbsent(key, value) != null) {
      throw new IllegalArgumentException("Key already stored: " + key);
    }
  }

  @Override
  public Serializable remove(String key) {
    return entries.remove(key);
  }

  // Writes the map directly, never through store or remove.
  @Override
  public void upsert(String key, Serializable value) {
    entries.put(key, value);
  }

  @Override
  public List<String> allKeys() {
    return new ArrayList<>(entries.keySet());
  }

  @Override
  public boolean isThreadSafe() {
    return true;
  }
}
