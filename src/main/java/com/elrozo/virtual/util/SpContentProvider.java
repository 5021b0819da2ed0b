/*
 * Content provider that serves one private SharedPreferences file, named after the package plus
 * PREFERENCES_SUFFIX, to SpProvider clients. Reads arrive through query with a key and a type tag
 * packed into the projection and come back as a cursor with one row and one column. Writes arrive
 * through update as ContentValues, where a null value removes its key. Insert and delete are
 * refused.
 */
package com.elrozo.virtual.util;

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
    public static String PREFERENCES_SUFFIX = "_mPreferences";
    private static final String appTag = "MyApp";
    public SharedPreferences preferences;

    /**
     * Picks the typed editor call from the runtime class of each ContentValues entry; Double,
     * Short, Byte and byte arrays reach the last branch and throw.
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
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("不支持该操作");
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return "vnd.android.cursor.item/sharedPreferences";
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException("不支持该操作");
    }

    @Override
    public boolean onCreate() {
        // The file is opened once when the provider starts, and every query and update uses this
        // instance.
        preferences = getContext().getSharedPreferences(getContext().getPackageName() + PREFERENCES_SUFFIX, Context.MODE_PRIVATE);
        return true;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Object result;
        // The projection carries the request, not column names: index 0 is the key and index 1 is
        // the type tag, so fewer than two entries yields no cursor.
        if (projection == null || projection.length < 2) {
            return null;
        }
        String key = projection[0];
        String type = projection[1];
        // A stored key read with an unknown tag gives null, and a missing key gives the empty
        // string; SpProvider.contains tells the two apart by sending an empty tag.
        if (preferences.contains(key)) {
            switch (type) {
                case SpProvider.TYPE_BOOLEAN:
                    result = preferences.getBoolean(key, false);
                    break;
                case SpProvider.TYPE_FLOAT:
                    // The -1 defaults cannot come back here because contains was checked first. A
                    // key stored under a different type makes the typed getter throw
                    // ClassCastException.
                    result = preferences.getFloat(key, -1f);
                    break;
                case SpProvider.TYPE_INT:
                    result = preferences.getInt(key, -1);
                    break;
                case SpProvider.TYPE_LONG:
                    result = preferences.getLong(key, -1L);
                    break;
                case SpProvider.TYPE_STRING:
                    result = preferences.getString(key, "");
                    break;
                default:
                    result = null;
                    break;
            }
        } else {
            result = "";
        }

        // The key doubles as the column name. The client reads column 0 with getString, so numbers
        // and booleans arrive as strings, for example 42 as "42".
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{key});
        matrixCursor.addRow(new Object[]{result});
        return matrixCursor;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        if (values == null) {
            // -1 is the only failure signal sent to the client; its commit turns it into false.
            return -1;
        }
        // All values go through one editor; a null value removes its key. An unsupported value
        // (Double, byte array) throws before apply, so nothing from that call is written.
        Set<String> keys = values.keySet();
        SharedPreferences.Editor editor = preferences.edit();
        for (String key :
                keys) {
            putValue(editor, key, values.get(key));
        }
        editor.apply();
        // Counts every key sent, removals included, not just values that actually changed.
        return keys.size();
    }
}
