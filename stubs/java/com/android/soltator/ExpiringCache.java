package com.android.soltator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside in-memory cache library (not identified, served by no registry) that the
 * market bands and the vintage adapters keep fetched top lists and reviews in: at most a set number
 * of entries, each dropped a set time after it was put; the oldest entry goes first when full.
 */
public class ExpiringCache<K, V> {

    /** When an entry's time starts. */
    public enum ExpirationPolicy {
        CREATED
    }

    private final int maxSize;
    private final long durationMs;
    private final LinkedHashMap<K, Entry<V>> entries = new LinkedHashMap<>();

    public ExpiringCache(ExpirationPolicy policy, int maxSize, long durationMs) {
        this.maxSize = maxSize;
        this.durationMs = durationMs;
    }

    public synchronized boolean containsKey(K key) {
        Entry<V> entry = entries.get(key);
        if (entry != null && System.currentTimeMillis() - entry.created >= durationMs) {
            entries.remove(key);
            entry = null;
        }
        return entry != null;
    }

    public synchronized V get(K key) {
        return containsKey(key) ? entries.get(key).value : null;
    }

    public synchronized V put(K key, V value) {
        Entry<V> old = entries.remove(key);
        entries.put(key, new Entry<>(value, System.currentTimeMillis()));
        while (entries.size() > maxSize) {
            K eldest = entries.keySet().iterator().next();
            entries.remove(eldest);
        }
        return old == null ? null : old.value;
    }

    private static final class Entry<V> {
        final V value;
        final long created;

        Entry(V value, long created) {
            this.value = value;
            this.created = created;
        }
    }
}
