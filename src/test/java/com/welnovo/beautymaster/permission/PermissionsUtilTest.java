/*
 * Tests PermissionsUtil's camera request under Robolectric. A permission already held is reported
 * through onGranted at once. Otherwise PermissionsUtil starts PermissionActivity, which asks the
 * system. On a refusal the activity shows a tip dialog: its negative button reports onDenied, and
 * its positive button opens the app's settings page, with a grant reported once the activity
 * resumes. The granted and denied counters let each test check that a single result is reported
 * exactly once. requestAndAnswer drives the activity through the lifecycle order a real system
 * prompt causes.
 */
package com.welnovo.beautymaster.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welnovo.beautymaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are counters, not booleans, so a callback fired twice shows up as 2.
     */
    private int granted;
    private int denied;

    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void onGranted(String[] permissions) {
            granted++;
        }

        @Override
        public void onDenied(String[] permissions) {
            denied++;
        }
    };

    /** Requests the camera, starts the PermissionActivity asked for, and answers its system prompt. */
    private ActivityController<PermissionActivity> requestAndAnswer(int result) {
        PermissionsUtil.requestPermissions(app, listener, CAMERA);
        // Robolectric only records the start from the application, so the test builds
        // PermissionActivity from that intent itself.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, intent).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(CAMERA[0], request.requestedPermissions[0]);
        // The system prompt pauses the activity; its answer comes before the next onResume.
        controller.pause();
        // The grant is stored before the result arrives, as the system would store it, so any
        // check of the held permission during the result or the next onResume agrees with the
        // answer.
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(app).grantPermissions(CAMERA);
        controller.get().onRequestPermissionsResult(request.requestCode, CAMERA, new int[]{result});
        controller.resume();
        // Runs the main-looper work the answer posted, such as showing the tip dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private AlertDialog tipDialog() {
        // The most recent dialog must be the tip, showing permission_content as its message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.permission_content),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so that whatever the click posts runs before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void heldPermissionIsGrantedAtOnce() {
        shadowOf(app).grantPermissions(CAMERA);
        PermissionsUtil.requestPermissions(app, listener, CAMERA);

        assertEquals(1, granted);
        // Nothing was started, because a held permission never reaches the prompt.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void grantFromThePromptIsReportedOnce() {
        ActivityController<PermissionActivity> controller = requestAndAnswer(PackageManager.PERMISSION_GRANTED);

        assertTrue(controller.get().isFinishing());
        // Another pause and resume after the result must not report the grant a second time.
        controller.pause().resume().destroy();
        assertEquals(1, granted);
        assertEquals(0, denied);
    }

    @Test
    public void grantAfterARotationIsStillReported() {
        PermissionsUtil.requestPermissions(app, listener, CAMERA);
        ActivityController<PermissionActivity> controller =
                Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // After recreate, the answer goes to the new instance, and the listener given with the
        // original request must still hear the grant.
        controller.recreate();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(CAMERA);
        controller.get().onRequestPermissionsResult(request.requestCode, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(1, granted);
    }

    @Test
    public void cancelInTheTipDialogReportsDeniedOnce() {
        ActivityController<PermissionActivity> controller = requestAndAnswer(PackageManager.PERMISSION_DENIED);
        // A refusal alone reports nothing; onDenied waits for the user's choice in the tip dialog.
        assertEquals(0, denied);

        click(tipDialog(), DialogInterface.BUTTON_NEGATIVE);

        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertEquals(1, denied);
        assertEquals(0, granted);
    }

    @Test
    public void settingsInTheTipDialogOpensAppDetailsAndReportsTheGrantOnReturn() {
        ActivityController<PermissionActivity> controller = requestAndAnswer(PackageManager.PERMISSION_DENIED);

        click(tipDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Opening settings reports nothing yet; the result waits for the return.
        assertEquals(0, granted + denied);

        // Allowed in the settings screen, then back.
        shadowOf(app).grantPermissions(CAMERA);
        // The return from settings runs the full restart path, and the resume finds the camera
        // held, reports onGranted and finishes.
        controller.pause().stop().restart().start().resume();

        assertEquals(1, granted);
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertEquals(0, denied);
    }
}
