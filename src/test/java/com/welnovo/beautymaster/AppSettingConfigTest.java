/*
 * Checks two yes/no rules of the app's setting config: which process names are exempt from
 * seccomp, and which intent actions count as a capture. Each test gives a match, a near match, an
 * unrelated value and null.
 */
package com.welnovo.beautymaster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.MediaStore;

import com.elrozo.virtual.client.core.SettingConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingConfigTest {
    /**
     * Held through the library's SettingConfig type, so the capture rule tested is the one reached
     * through that type.
     */
    private final SettingConfig config = new AppSettingConfig();

    @Test
    public void whitelistsGoogleServicesAndTheirSubProcessesFromSeccomp() {
        assertTrue(SettingConfig.isSeccompWhitelisted("com.google.android.gms"));
        // A name with a colon suffix is a sub-process of the same package and must also match, so
        // the rule is more than plain equality.
        assertTrue(SettingConfig.isSeccompWhitelisted("com.google.android.gms:persistent"));
        assertFalse(SettingConfig.isSeccompWhitelisted("com.whatsapp"));
        // Null must give false rather than throw.
        assertFalse(SettingConfig.isSeccompWhitelisted(null));
    }

    @Test
    public void capturesImageVideoAndPickOnly() {
        assertTrue(config.isCaptureAction(MediaStore.ACTION_IMAGE_CAPTURE));
        assertTrue(config.isCaptureAction(MediaStore.ACTION_VIDEO_CAPTURE));
        assertTrue(config.isCaptureAction(Intent.ACTION_PICK));
        assertFalse(config.isCaptureAction(Intent.ACTION_VIEW));
        // A null action is not a capture either.
        assertFalse(config.isCaptureAction(null));
    }
}
