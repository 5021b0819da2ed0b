/*
 * Checks that, without an acceptClientToken call, the SDK refuses to create an EffectPlayer for
 * the token given to initialize. It then checks that a BeautyManager built afresh after that has
 * neither an offscreen player nor an app effect. The two static fields are reset by reflection so
 * that getInstance builds a new manager rather than reusing one left by an earlier test.
 */
package com.elrozo.virtual.beauty.camera1;

import static org.junit.Assert.assertNull;

import android.content.Context;

import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.effect_player.NnMode;
import com.fenriro.sdk.manager.FenriroSdkManager;
import com.fenriro.sdk.recognizer.FaceSearchMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The SDK's client-token (licence) check stays in force without a test's own acceptClientToken call. */
@RunWith(RobolectricTestRunner.class)
public class ClientTokenCheckTest {
    /**
     * Sets a static field to null through reflection, even if it is private; owner and name must
     * match a field declared on that class, or getDeclaredField throws NoSuchFieldException.
     */
    private static void clearStatic(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void theCodesTokenGetsNoPlayerAndNothingReachesTheEffect() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FenriroSdkManager.initialize(app, "YOUR_FENRIRO_CLIENT_TOKEN");
        // Null here shows the check rejects this token before BeautyManager is involved at all.
        assertNull(EffectPlayer.create(new EffectPlayerConfiguration(640, 480, NnMode.ENABLE, FaceSearchMode.GOOD, false, false)));

        // A new process: no manager and no effect yet.
        clearStatic(BeautyManager.class, "instance");
        clearStatic(AppEffectManager.class, "effect");
        BeautyManager.getInstance().init(app);

        assertNull(BeautyManager.getInstance().offscreenPlayer);
        assertNull(AppEffectManagerTest.appEffect());
    }
}
