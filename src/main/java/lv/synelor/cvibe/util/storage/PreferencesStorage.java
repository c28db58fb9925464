/*
 * Stores ints, longs, strings and string sets in one SharedPreferences file opened by name at
 * construction, and reads them back with the caller's default when a key is absent.
 */
package lv.synelor.cvibe.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * KeyValueStorage over a named SharedPreferences file. String sets are copied both ways, so a
 * caller may change a returned set in place and store it again.
 */
public class PreferencesStorage implements KeyValueStorage {

    private SharedPreferences mPreferences;

    public PreferencesStorage(Context pContext, String pName) {
        // MODE_PRIVATE keeps the file readable only by this app.
        mPreferences = pContext.getSharedPreferences(pName, Context.MODE_PRIVATE);
    }

    @Override
    public void putInt(String tag, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put already sees the new value.
        mPreferences.edit().putInt(tag, value).apply();
    }

    @Override
    public int getInt(String tag, int defValue) {
        return mPreferences.getInt(tag, defValue);
    }

    @Override
    public void putString(String tag, String value) {
        mPreferences.edit().putString(tag, value).apply();
    }

    @Override
    public String getString(String tag, String defValue) {
        return mPreferences.getString(tag, defValue);
    }

    @Override
    public void putLong(String tag, long value) {
        mPreferences.edit().putLong(tag, value).apply();
    }

    @Override
    public Long getLong(String tag, long defValue) {
        return mPreferences.getLong(tag, defValue);
    }

    @Override
    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    @Override
    public void putStringSet(String key, Set<String> value) {
        mPreferences.edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValue) {
        // A null default here tells an absent key apart, so the caller's default set is returned
        // as given while a stored set is copied.
        Set<String> value = mPreferences.getStringSet(key, null);
        return value == null ? defValue : new HashSet<>(value);
    }
}
