/*
 * Drives the Home tab of MainActivity under Robolectric by clicking its tiles and checking which
 * activity Robolectric recorded as started next. Camera prompts are answered by handing a result
 * back to the activity that asked. setUp calls AppTests.forgetHeldAds before building
 * MainActivity, and AppTests.idle follows the build and every answered prompt.
 */
package com.welnovo.beautymaster.fragment;

import static com.welnovo.beautymaster.AppTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.welnovo.beautymaster.AppTests;
import com.welnovo.beautymaster.R;
import com.welnovo.beautymaster.activity.BeautyPreviewActivity;
import com.welnovo.beautymaster.activity.HelpActivity;
import com.welnovo.beautymaster.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Home tab: the suite tile behind the camera permission, and the help tile. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * The one-element array is both the permission the request is checked against and the names
     * sent back with the answer.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTests.forgetHeldAds();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Each call pops one recorded start, so null means nothing new was started since the previous
     * call.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps the suite tile and answers the system's camera prompt with a refusal. */
    private void tapSuiteAndDeny() {
        activity.findViewById(R.id.suite_layout).performClick();
        // The prompt goes out as a started activity, so its intent has to be popped here and
        // paired with the answer passed to receiveResult.
        Intent prompt = nextStarted();
        assertEquals(CAMERA[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The answer reports a refusal as RESULT_OK with PERMISSION_DENIED in the results array;
        // the names and results arrays must line up index for index.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, CAMERA)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        idle();
    }

    @Test
    public void grantedCameraOpensThePreviewAndHelpOpensTheHelpPage() {
        // With the camera granted up front, the first recorded start is the preview itself, with
        // no prompt before it.
        shadowOf(app).grantPermissions(CAMERA);
        activity.findViewById(R.id.suite_layout).performClick();
        assertEquals(BeautyPreviewActivity.class.getName(), nextStarted().getComponent().getClassName());

        activity.findViewById(R.id.help_layout).performClick();
        Intent help = nextStarted();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The recorded help intent is replayed into a real HelpActivity to check its title and
        // that tapping the icon finishes it.
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals("Help", ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.icon).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void deniedCameraShowsTheToastAndTheSettingsOnlyWhenNotAskedAgain() {
        // While a rationale may still be shown, a refusal only raises the toast and starts
        // nothing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], true);
        tapSuiteAndDeny();
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // With the rationale off, a refusal counts as "don't ask again": it adds a second toast
        // and also opens this app's details page in the system settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], false);
        tapSuiteAndDeny();
        assertEquals(2, ShadowToast.shownToastCount());
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
