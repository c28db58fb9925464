/*
 * Declares a typed key-value store for ints, strings, longs and string sets, each getter taking a
 * default value.
 */
package lv.synelor.cvibe.util.storage;

import java.util.Set;

public interface KeyValueStorage {
    void putInt(String tag, int value);
    int getInt(String tag, int defValue);

    void putString(String tag, String value);
    String getString(String tag, String defValue);

    void putLong(String tag, long value);
    /**
     * Unlike the other getters, returns a boxed Long while its default is a primitive long.
     */
    Long getLong(String tag, long defValue);

    void remove(String key);

    void putStringSet(String key, Set<String> value);
    Set<String> getStringSet(String key, Set<String> defValue);
}
