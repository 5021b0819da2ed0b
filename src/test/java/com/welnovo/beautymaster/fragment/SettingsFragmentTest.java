/*
 * Drives the Settings tab of MainActivity under Robolectric. setUp switches to the tab and finds
 * the SettingsFragment among the added fragments. Each test then taps rows of its RecyclerView by
 * position (0 contact, 1 update, 2 policy, 3 about) and checks either the intent recorded as
 * started or the DialogFragment the tap adds, under a tag, to the fragment's child manager. The
 * update tests rely on what SharedPreferencesUtil holds before the tap, since the dialog reads it.
 */
package com.welnovo.beautymaster.fragment;

import static com.welnovo.beautymaster.AppTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elrozo.virtual.util.SharedPreferencesUtil;
import com.welnovo.beautymaster.AppTests;
import com.welnovo.beautymaster.R;
import com.welnovo.beautymaster.activity.ContactUsActivity;
import com.welnovo.beautymaster.activity.MainActivity;
import com.welnovo.beautymaster.activity.PolicyActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Settings tab: its list (contact, update, policy, about) and the share button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private SettingsFragment settings;

    @Before
    public void setUp() throws Exception {
        AppTests.forgetHeldAds();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_settings).performClick();
        idle();
        // The loop keeps the last SettingsFragment it finds; if none was added, settings stays
        // null and each test fails on its first use.
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                settings = (SettingsFragment) fragment;
            }
        }
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * getChildAt counts attached child views, so the index matches the row position only while all
     * four rows are laid out and none has scrolled off.
     */
    private void tapItem(int index) {
        ((RecyclerView) settings.requireView().findViewById(R.id.lv_setting)).getChildAt(index).performClick();
        idle();
    }

    private View dialogView(String tag) {
        // The cast or requireView fails if no dialog with that tag was added or its view isn't
        // created yet, which is why tapItem idles after the click.
        return ((DialogFragment) settings.getChildFragmentManager().findFragmentByTag(tag)).requireView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, for pages such as PolicyActivity that are activities rather than
     * fragments.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void contactPolicyAndShareOpenTheirPages() throws Exception {
        tapItem(0);
        assertEquals(ContactUsActivity.class.getName(), nextStarted().getComponent().getClassName());

        tapItem(2);
        Intent policy = nextStarted();
        // The policy row passes its title as a string resource id in res_title_id; the default of
        // 0 comes back when the extra is missing, and it never equals a generated resource id.
        assertEquals(R.string.setting_item_policy, policy.getIntExtra("res_title_id", 0));
        PolicyActivity page = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get();
        assertEquals("Privacy policy", text(page, R.id.title));
        // PolicyActivity loads a copy named privacy.html from its files directory by file URL, so
        // the test checks both that URL and the copy's heading.
        File copy = new File(page.getFilesDir(), "privacy.html");
        assertEquals("file://" + copy.getAbsolutePath(), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(new String(Files.readAllBytes(copy.toPath()), "UTF-8").contains("<h2>Privacy policy</h2>"));

        settings.requireView().findViewById(R.id.app_share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share button wraps an ACTION_SEND intent in a chooser, and the inner intent travels
        // in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Try this beauty camera for your video calls: "
                + "https://play.google.com/store/apps/details?id=com.welnovo.beautymaster", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void updateSaysAlreadyLatestAndAboutShowsTheVersionName() {
        tapItem(1);
        View update = dialogView("UpdateDialog");
        assertEquals(app.getString(R.string.app_update_already_latest), text(update, R.id.app_update_title));
        // With no newer version stored, the dialog says the app is current and hides the update
        // button.
        assertEquals(View.GONE, update.findViewById(R.id.app_update).getVisibility());

        tapItem(3);
        // The About dialog puts the version name into the same title view that the update dialog
        // uses.
        assertEquals("1.0", text(dialogView("About"), R.id.app_update_title));
    }

    @Test
    public void updateOffersTheStoredNewerVersionInTheMarket() {
        // What the update check stored from the server (UpdateManager's keys).
        SharedPreferencesUtil.getInstance().putInt("gejawlgjeawlg", 2);
        SharedPreferencesUtil.getInstance().putString("geawervaarce", "Version 2.0 is out");
        SharedPreferencesUtil.getInstance().putString("eageageacea", "com.example.newer");

        // With the stored values in place, the dialog shows the stored message, and its button
        // opens the stored package's page through a market URI.
        tapItem(1);
        View update = dialogView("UpdateDialog");
        assertEquals("Version 2.0 is out", text(update, R.id.app_update_title));
        update.findViewById(R.id.app_update).performClick();
        Intent market = nextStarted();
        assertEquals("market://details?id=com.example.newer", market.getDataString());
        // The intent is pinned to the Play Store package (com.android.vending), so no other app
        // that handles market URIs can take it.
        assertEquals("com.android.vending", market.getPackage());
    }
}
