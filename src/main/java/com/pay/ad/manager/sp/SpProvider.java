/*
 * SharedPreferences implementation that holds no data itself: every read is a ContentResolver
 * query and every write an update against CONTENT_URI, served by SpContentProvider. Getters send a
 * type name with the key, receive the value as a string and parse it back. Edits collect in a
 * ContentValues that commit or apply sends in one update. String sets, getAll and change listeners
 * are not supported and throw.
 */
package com.pay.ad.manager.sp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pay.ad.manager.AdPayManager;

import java.util.Map;
import java.util.Set;

public class SpProvider implements SharedPreferences {
    public static final String TYPE_STRING = "type_string";
    public static final String TYPE_INT = "type_int";
    public static final String TYPE_LONG = "type_long";
    public static final String TYPE_BOOLEAN = "type_boolean";
    public static final String TYPE_FLOAT = "type_float";
    /**
     * Built from the application's package name when the class loads, so AdPayManager must already
     * hold the application before SpProvider is first used.
     */
    private final static String AUTHORITY = AdPayManager.getInstance().getApplication().getPackageName() + ".sp.pay.provider.SpContentProvider";

    private final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sharedPreferences");
    private Context context;
    private Uri uri;
    /**
     * Shared instance for getInstance only; SharedPreferencesUtil builds its own through the first
     * constructor, and both use the same URI.
     */
    private static SpProvider instance = null;

    public SpProvider(Context context){
        this.context = context;
        this.uri = CONTENT_URI;
    }

    public SpProvider(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public static SpProvider getInstance() {
        if (instance == null) {
            synchronized (SpProvider.class) {
                if (instance == null) {
                    instance = new SpProvider(AdPayManager.getInstance().getApplication(), CONTENT_URI);
                }
            }
        }
        return instance;
    }

    /**
     * Returns defaultValue when there is no cursor, when the cell is empty, when parsing fails or
     * when type matches none of the five names. Example: a stored long 42 arrives as "42", and
     * Long.valueOf gives 42.
     */
    public <T> T queryValue(final String key, final String type, T defaultValue) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{key, type}, null, null, null);
        //通过ContentResolver 根据URI 向ContentProvider中查询数据
        if (cursor == null) {
            return defaultValue;
        }
        try {
            cursor.moveToFirst();
            String value = cursor.getString(0);
            // Also catches a null cell, and means a stored empty string reads back as the default.
            if(TextUtils.isEmpty(value)) {
                return defaultValue;
            }
            switch (type) {
                case TYPE_BOOLEAN:
                    // Boolean.valueOf never fails: any text other than "true", ignoring case,
                    // becomes false.
                    return (T)Boolean.valueOf(value);
                case TYPE_FLOAT:
                    return (T)Float.valueOf(value);
                case TYPE_INT:
                    return (T)Integer.valueOf(value);
                case TYPE_LONG:
                    return (T)Long.valueOf(value);
                case TYPE_STRING:
                    return (T)value;
            }
        }  catch (Exception e) {
            // Text that is not a valid number ends up here, and the default is returned.
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            }  catch (Exception e) {

            }
        }
        return defaultValue;

    }

    @Override
    public boolean contains(String key) {
        // A type the provider does not know reads a stored key as null and an absent one as "".
        Cursor cursor = context.getContentResolver().query(uri, new String[]{key, ""}, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            // moveToFirst guards against an empty cursor; only a null cell counts as present, and
            // "" means absent.
            return cursor.moveToFirst() && cursor.getString(0) == null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Editor edit() {
        return new EditorImpl();
    }

    @Override
    public Map<String, ?> getAll() {
        throw new RuntimeException("not support");
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        // The generic result unboxes here; it cannot be null, because null and empty cells take
        // the default path.
        return queryValue(key, TYPE_BOOLEAN, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return queryValue(key, TYPE_FLOAT, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return queryValue(key, TYPE_INT, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return queryValue(key, TYPE_LONG, defValue);
    }

    @Override
    public String getString(String key, @Nullable String defValue) {
        return queryValue(key, TYPE_STRING, defValue);
    }


    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw  new UnsupportedOperationException();
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    private final class EditorImpl implements Editor {

        /**
         * Staged changes, sent as one update and cleared after each apply or commit, so one editor
         * can be reused, as SharedPreferencesUtil does.
         */
        private  ContentValues values = new ContentValues();

        @Override
        public void apply() {
            // The resolver call itself is synchronous; only the provider's own disk write is
            // deferred.
            context.getContentResolver().update(uri, values, null, null);
            values.clear();
        }

        @Override
        public Editor clear() {
            // Drops staged edits only; no stored keys are erased.
            values.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // True unless the provider returned -1; because the provider applies asynchronously,
            // true does not mean the value is on disk yet.
            boolean sent = context.getContentResolver().update(uri, values, null, null) != -1;
            values.clear();
            return sent;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            values.put(key, value);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            values.put(key, value);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            values.put(key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            values.put(key, value);
            return this;
        }

        @Override
        public Editor putString(String key, @Nullable String value) {
            // A null string stages a null entry, which the provider treats as a removal.
            values.put(key, value);
            return this;
        }

        @Nullable
        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Editor remove(String key) {
            // Staged as null so SpContentProvider.putValue removes the key.
            values.putNull(key);
            return this;
        }
    }
}
