/*
 * Content provider that owns one private SharedPreferences file, named from the package name plus
 * PREFERENCES_SUFFIX, and serves it to SpProvider. Reads arrive through query, whose projection
 * carries the key and a type name, and come back as a one-row cursor. Writes arrive through
 * update: each ContentValues entry is stored, or removed when its value is null. insert and delete
 * are refused, and the URI, selection and sort arguments are ignored.
 */
package com.pay.ad.manager.sp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

public class SpContentProvider extends ContentProvider {
    private static final String LOG_TAG = "MyApp";
    public SharedPreferences preferences;
    public static String PREFERENCES_SUFFIX = "_mPreferences";

    /**
     * Maps the boxed type held by ContentValues to the matching editor call; null means remove,
     * which is what EditorImpl.remove sends. Any other type, such as Double, throws before apply,
     * so nothing from that update is written.
     */
    private void putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            throw new IllegalArgumentException("not support");
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
        throw new UnsupportedOperationException("不支持该操作");
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return "vnd.android.cursor.item/sharedPreferences";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        throw new UnsupportedOperationException("不支持该操作");
    }

    @Override
    public boolean onCreate() {
        // The system calls onCreate before query or update, so preferences is set for both.
        preferences = getContext().getSharedPreferences(getContext().getPackageName() + PREFERENCES_SUFFIX,
                Context.MODE_PRIVATE);
        return true;
    }

    // projection is [key, type]; returns a one-row cursor whose single column is named after the key
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        if (projection == null || projection.length < 2) {
            // A null cursor makes SpProvider fall back to the caller's default.
            return null;
        }
        final String key = projection[0];
        final String type = projection[1];
        // An absent key yields "", which SpProvider maps to the default; a present key with an
        // unknown type yields null, which SpProvider.contains relies on.
        Object value = "";
        if(preferences.contains(key)) {
            switch (type) {
                case SpProvider.TYPE_BOOLEAN:
                    value = preferences.getBoolean(key, false);
                    break;
                case SpProvider.TYPE_FLOAT:
                    // These fallbacks are not reached, since the key is known to exist; a key
                    // stored as a different type makes the typed getter throw ClassCastException.
                    value = preferences.getFloat(key, -1f);
                    break;
                case SpProvider.TYPE_INT:
                    value = preferences.getInt(key, -1);
                    break;
                case SpProvider.TYPE_LONG:
                    value = preferences.getLong(key, -1);
                    break;
                case SpProvider.TYPE_STRING:
                    value = preferences.getString(key, "");
                    break;
                default:
                    value = null;
                    break;
            }
        }

        // The value travels as the single cell, and SpProvider reads it with getString, so numbers
        // and booleans arrive as text, e.g. true as "true".
        MatrixCursor cursor = new MatrixCursor(new String[] {
                key,
        });
        cursor.addRow(new Object[] {
                value
        });
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings) {
        if (contentValues == null) {
            // -1 makes EditorImpl.commit report false.
            return -1;
        }
        Set<String> keys = contentValues.keySet();
        SharedPreferences.Editor editor = preferences.edit();
        for (String key: keys) {
            final Object obj = contentValues.get(key);
            putValue(editor, key, obj);
        }

        // apply writes in the background, so the count is the number of keys staged, not a
        // confirmed disk write.
        editor.apply();
        return keys.size();
    }
}
