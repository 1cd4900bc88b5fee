/*
 * Generic memory cache contract; put reports through its boolean result, and keys lists the stored
 * keys.
 */
package com.nostra13.universalimageloader.cache.memory;

import java.util.Collection;

public abstract interface MemoryCacheAware<K, V>
{
  public abstract void clear();
  
  public abstract V get(K key);
  
  public abstract Collection<K> keys();
  
  public abstract boolean put(K key, V value);
  
  public abstract void remove(K key);
}
