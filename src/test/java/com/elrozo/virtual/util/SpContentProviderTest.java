/*
 * Exercises the shared-preferences content provider through a ContentResolver. update stores every
 * entry of a ContentValues and returns how many keys it wrote. query takes a projection of key and
 * type and returns the stored value as text in column 0, or an empty string for an absent key. It
 * also checks SharedPreferencesUtil, which reads and writes the same stored values, after init
 * with the application.
 */
package com.elrozo.virtual.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpContentProviderTest {
    private static final Uri URI =
            Uri.parse("content://com.welnovo.beautymaster.sp.lib.provider.SpContentProvider/sharedPreferences");

    private final ContentResolver resolver =
            RuntimeEnvironment.getApplication().getContentResolver();

    private String query(String key, String type) {
        // The projection carries the key and its type name rather than column names; the cursor
        // holds one row whose first column is the value as text.
        try (Cursor cursor = resolver.query(URI, new String[]{key, type}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    @Test
    public void keepsEachTypeWrittenThroughUpdate() {
        ContentValues values = new ContentValues();
        values.put("int", 7);
        values.put("bool", true);
        values.put("string", "hello");
        values.put("float", 1.5f);
        values.put("long", 1234567890123L);
        // One count per key written, five here, one for each value type.
        assertEquals(5, resolver.update(URI, values, null, null));

        assertEquals("7", query("int", SpProvider.TYPE_INT));
        assertEquals("true", query("bool", SpProvider.TYPE_BOOLEAN));
        assertEquals("hello", query("string", SpProvider.TYPE_STRING));
        assertEquals("1.5", query("float", SpProvider.TYPE_FLOAT));
        assertEquals("1234567890123", query("long", SpProvider.TYPE_LONG));
    }

    @Test
    public void absentKeyComesBackEmpty() {
        // A missing key yields an empty string, not null or a default number.
        assertEquals("", query("missing", SpProvider.TYPE_INT));
    }

    @Test
    public void theFacadeRemovesKeysAndSendsOnlyItsOwnNewValues() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        prefs.init(RuntimeEnvironment.getApplication());
        prefs.putString("name", "first");
        assertTrue(prefs.contains("name"));

        // Another process changes the key; a later put of another key here leaves it so.
        ContentValues other = new ContentValues();
        other.put("name", "newer");
        // Written directly through the resolver, as another process would write it.
        resolver.update(URI, other, null, null);
        // This put must not overwrite name with the facade's earlier "first"; only the value this
        // put sets is sent.
        prefs.putInt("count", 1);
        assertEquals("newer", prefs.getString("name"));

        prefs.remove("name");
        assertFalse(prefs.contains("name"));
        // After removal, getString gives an empty string.
        assertEquals("", prefs.getString("name"));
    }
}
