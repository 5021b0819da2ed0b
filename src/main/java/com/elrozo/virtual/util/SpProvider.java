/*
 * Client half of the provider pair. It builds its content URI from the VirtualCore host package
 * and turns each SharedPreferences call into a ContentResolver query or update on that URI. A get
 * sends the key with a type tag and parses the string in column 0 back into the requested type; an
 * empty value or any error falls back to the default. Edits collect in a ContentValues buffer
 * inside the editor and go out in one update on apply or commit.
 */
package com.elrozo.virtual.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrozo.virtual.client.core.VirtualCore;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences view of SpContentProvider: reads go through query and writes through update,
 * so every get is a provider round trip. Only the typed gets and puts, contains and remove work;
 * getAll, string sets and listeners throw.
 */
public class SpProvider implements SharedPreferences {

    public static final String TYPE_FLOAT = "type_float";
    public static final String TYPE_STRING = "type_string";
    public static final String TYPE_INT = "type_int";
    public static final String TYPE_LONG = "type_long";
    public static final String TYPE_BOOLEAN = "type_boolean";
    /**
     * Computed when the class loads, so VirtualCore must already know the host package before
     * SpProvider is first touched; the provider must be registered under this same authority.
     */
    private static final String AUTHORITY = VirtualCore.get().getHostPkg() + ".sp.lib.provider.SpContentProvider";
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sharedPreferences");
    private static SpProvider instance = null;
    private Context context;
    private Uri uri;

    public SpProvider(Context context) {
        this.context = context;
        // SpContentProvider ignores the URI path, so any URI under the authority reaches the same
        // preferences file.
        this.uri = CONTENT_URI;
    }

    public SpProvider(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * Built lazily once, with the VirtualCore context and the default URI.
     */
    public static SpProvider getInstance() {
        if (instance == null) {
            synchronized (SpProvider.class) {
                if (instance == null) {
                    instance = new SpProvider(VirtualCore.get().getContext(), CONTENT_URI);
                }
            }
        }
        return instance;
    }

    public <T> T getValue(String key, String type, T defaultValue) {
        T result = defaultValue;

        // Key and type tag ride in the projection, as SpContentProvider.query expects. A null
        // cursor, as when no provider answers for the authority, leaves the default.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{key, type}, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                String value = cursor.getString(0);
                // A missing key comes back as "" and an unknown tag as null, and both keep the
                // default; a stored empty string therefore also reads as defValue.
                if (!TextUtils.isEmpty(value)) {
                    switch (type) {
                        case TYPE_BOOLEAN:
                            // parseBoolean is true only for "true" in any case, so the provider's
                            // "true" and "false" strings round-trip.
                            result = (T) (Boolean) Boolean.parseBoolean(value);
                            break;
                        case TYPE_FLOAT:
                            result = (T) (Float) Float.parseFloat(value);
                            break;
                        case TYPE_INT:
                            result = (T) (Integer) Integer.parseInt(value);
                            break;
                        case TYPE_LONG:
                            result = (T) (Long) Long.parseLong(value);
                            break;
                        case TYPE_STRING:
                            result = (T) value;
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // A value that fails to parse, such as text stored under a key read with getInt,
                // is logged and the default is returned.
                e.printStackTrace();
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //ignore
                }

            }
        }

        return result;
    }

    @Override
    public Map<String, ?> getAll() {
        throw new RuntimeException("not support");
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return getValue(key, TYPE_STRING, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getInt(String key, int defValue) {
        return getValue(key, TYPE_INT, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return getValue(key, TYPE_LONG, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return getValue(key, TYPE_FLOAT, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return getValue(key, TYPE_BOOLEAN, defValue);
    }

    @Override
    public boolean contains(String key) {
        // A type the provider does not know reads a stored key as null and an absent one as "".
        Cursor cursor = context.getContentResolver().query(uri, new String[]{key, ""}, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            // An empty cursor counts as absent; only a null in column 0 means the key is present.
            return cursor.moveToFirst() && cursor.getString(0) == null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Editor edit() {
        // Each call gets a fresh buffer, so puts on one editor stay invisible to other editors
        // until they are sent.
        return new EditorImpl();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Inner, not static, so apply and commit can reach the outer context and uri.
     */
    private final class EditorImpl implements SharedPreferences.Editor {
        /**
         * Pending writes, cleared once apply or commit has sent them; a removal is a null value.
         */
        private ContentValues values = new ContentValues();

        @Override
        public void apply() {
            // The update itself runs synchronously through the resolver; only the provider's own
            // write to disk is deferred.
            context.getContentResolver().update(uri, values, null, null);
            values.clear();
        }

        @Override
        public Editor clear() {
            // Empties this editor's pending buffer only; keys already stored are left untouched.
            values.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // The provider returns -1 only for null values, and this buffer is never null, so
            // commit returns true whenever update returns, even for an empty buffer, which yields
            // 0.
            int num = context.getContentResolver().update(uri, values, null, null);
            values.clear();
            return num != -1;
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Editor putInt(String key, int value) {
            // ContentValues keeps the boxed type, Integer here, and the provider's putValue uses
            // it to choose the editor method.
            values.put(key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            values.put(key, value);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            values.put(key, value);
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            values.put(key, value);
            return this;
        }

        @Override
        public Editor putString(String key, @Nullable String value) {
            // A null string is stored as a null entry, which the provider treats as a removal, the
            // same as remove.
            values.put(key, value);
            return this;
        }

        @Override
        public Editor remove(String key) {
            // A removal is encoded as a null value. Because ContentValues keeps one entry per key,
            // a later put of the same key in this editor replaces the removal, and the reverse
            // also holds.
            values.putNull(key);
            return this;
        }
    }
}
