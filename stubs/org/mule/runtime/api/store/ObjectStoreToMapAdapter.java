// Stand-in for the platform's Map view of an object store: reads from the store, writes through upsert.
package org.mule.runtime.api.store;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class ObjectStoreToMapAdapter<T extends Serializable> extends AbstractMap<String, T> {

  protected abstract ObjectStore getObjectStore();

  @Override
  public T get(Object key) {
    final ObjectStore objectStore = getObjectStore();
    return objectStore.contains((String) key) ? (T) objectStore.retrieve((String) key) : null;
  }

  @Override
  public T put(String key, T value) {
    final T previous = get(key);
    getObjectStore().upsert(key, value);
    return previous;
  }

  // A snapshot of the store's entries.
  @Override
  public Set<Entry<String, T>> entrySet() {
    final Map<String, T> entries = new HashMap<>();
    for (String key : getObjectStore().allKeys()) {
      entries.put(key, get(key));
    }
    return entries.entrySet();
  }
}
