/*
 * Robolectric tests for AppEffectManager's static apply, reset and restore calls, checked through
 * the recorded call list of the effect it holds. setUp initializes the SDK and creates a fresh
 * EffectPlayer. loadEffect runs initEffect with that player and then reads the private static
 * effect field by reflection. Stored values outlive a reload, so a test can apply settings, reload
 * to get a new effect, and see which calls restoreAll replays into it.
 */
package com.elrozo.virtual.beauty.camera1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.effect_player.NnMode;
import com.fenriro.sdk.manager.FenriroSdkManager;
import com.fenriro.sdk.recognizer.FaceSearchMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppEffectManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private EffectPlayer player;

    @Before
    public void setUp() {
        FenriroSdkManager.acceptClientToken(app);
        FenriroSdkManager.initialize(app, "YOUR_FENRIRO_CLIENT_TOKEN");
        // Each test gets its own 640x480 player for initEffect to use.
        player = EffectPlayer.create(new EffectPlayerConfiguration(640, 480, NnMode.ENABLE, FaceSearchMode.GOOD, false, false));
    }

    /** The effect AppEffectManager sends its calls to. */
    static Effect appEffect() throws ReflectiveOperationException {
        // The field is static, so get(null) reads it. BeautyManagerTest also calls this helper to
        // inspect the effect after its manager re-initializes.
        Field field = AppEffectManager.class.getDeclaredField("effect");
        field.setAccessible(true);
        return (Effect) field.get(null);
    }

    /** Loads the effect afresh, as the app does at each start, and returns it. */
    private Effect loadEffect() throws ReflectiveOperationException {
        AppEffectManager.initEffect(player, app);
        return appEffect();
    }

    private static List<String> callsSince(Effect effect, int from) {
        // Returns a view over the live list from index from; with five calls and from = 3, it
        // holds calls 3 and 4.
        List<String> calls = effect.getCalls();
        return calls.subList(from, calls.size());
    }

    @Test
    public void eachApplySendsItsFeatureCalls() throws Exception {
        Effect effect = loadEffect();
        AppEffectManager.applyLipsColor("#ff0000");
        AppEffectManager.applyHairColor("#00ff00");
        AppEffectManager.applyEyesColor("#0000ff");
        AppEffectManager.applyMakeup("m1");
        AppEffectManager.applyBackground("bg1");
        AppEffectManager.applyBeautyParams("{\"skin_soft_str\":1.0}");
        AppEffectManager.applyLut("3");

        // Each apply deletes its feature before init and set. Hair and background also delete
        // their gradient or blur variant on both sides of the main delete. Beauty params push the
        // defaults before the given JSON, and the LUT is set to 0 and reloaded before texture 3 is
        // set.
        assertEquals(Arrays.asList(
                "deleteLipsColoring(true)", "initLipsColoring(true)", "setLipsColor(#ff0000)",
                "deleteHairColorGradient(true)", "deleteHairColoring(true)", "deleteHairColorGradient(true)",
                "initHairColoring(true)", "setHairColor(#00ff00)",
                "deleteEyesColoring(true)", "initEyesColoring(true)", "setEyesColor(#0000ff)",
                "deleteMakeupChanging()", "initMakeupChanging()", "changeMakeup(m1)",
                "deleteBlurBackground(true)", "deleteBackground(true)", "deleteBlurBackground(true)",
                "initBackground(true)", "setBackgroundTexture(bg1)", "setBgScale(1.0)", "setBgRotation(0.0)",
                "onDataUpdate(" + AppEffectManager.DEFAULT_PARAMS + ")", "onDataUpdate({\"skin_soft_str\":1.0})",
                "setLutSliderTex(0)", "deleteLutSlider()", "initLutSlider()", "setLutSliderTex(3)"),
                effect.getCalls());
    }

    @Test
    public void restoreReplaysStoredValuesInFixedOrder() throws Exception {
        loadEffect();
        // The values are applied in a different order from the expected replay, so passing shows
        // that restoreAll uses a fixed order rather than apply order.
        AppEffectManager.applyLut("3");
        AppEffectManager.applyBackground("bg1");
        AppEffectManager.applyEyesColor("#0000ff");
        AppEffectManager.applyLipsColor("#ff0000");
        AppEffectManager.applyHairColor("#00ff00");
        AppEffectManager.applyMakeup("m1");
        AppEffectManager.applyBeautyParams("{\"skin_soft_str\":1.0}");

        // A new effect is created here, so the calls checked below come from restoreAll replaying
        // the stored values.
        Effect effect = loadEffect();
        AppEffectManager.restoreAll(true);

        List<String> calls = effect.getCalls();
        List<String> stored = Arrays.asList("onDataUpdate({\"skin_soft_str\":1.0})", "changeMakeup(m1)",
                "setHairColor(#00ff00)", "setLipsColor(#ff0000)", "setEyesColor(#0000ff)",
                "setBackgroundTexture(bg1)", "setLutSliderTex(3)");
        // Compares first occurrences pair by pair. indexOf gives -1 for a missing call, so a
        // missing beauty call would pass the first pair; the contains check after the loop is what
        // catches it.
        for (int i = 1; i < stored.size(); i++) {
            assertTrue(stored.get(i), calls.indexOf(stored.get(i - 1)) < calls.indexOf(stored.get(i)));
        }
        assertTrue(calls.contains(stored.get(0)));
    }

    @Test
    public void resetClearsEffectAndStoredValueWhileRestoreFalseKeepsValues() throws Exception {
        Effect effect = loadEffect();
        AppEffectManager.applyLipsColor("#ff0000");
        AppEffectManager.applyHairColor("#00ff00");

        // Records where earlier calls end so callsSince sees only what the reset sends.
        int before = effect.getCalls().size();
        AppEffectManager.applyLipsColor(AppEffectManager.RESET);
        // A RESET apply sends just the delete, with no init or set after it, and it also clears
        // the stored lips value.
        assertEquals(Arrays.asList("deleteLipsColoring(true)"), callsSince(effect, before));

        // false only removes the features from the effect.
        before = effect.getCalls().size();
        AppEffectManager.restoreAll(false);
        assertTrue(callsSince(effect, before).contains("deleteHairColoring(true)"));
        assertFalse(callsSince(effect, before).contains("setHairColor(#00ff00)"));

        // Hair was stored and lips were reset, so after the reload only hair is replayed.
        Effect restored = loadEffect();
        AppEffectManager.restoreAll(true);
        assertTrue(restored.getCalls().contains("setHairColor(#00ff00)"));
        assertFalse(restored.getCalls().contains("setLipsColor(#ff0000)"));
    }

    @Test
    public void beautyParamsFallBackToDefaults() throws Exception {
        loadEffect();
        assertEquals(AppEffectManager.DEFAULT_PARAMS, AppEffectManager.getBeautyParams());
        AppEffectManager.applyBeautyParams("{\"skin_soft_str\":1.0}");
        assertEquals("{\"skin_soft_str\":1.0}", AppEffectManager.getBeautyParams());
        // RESET drops the stored params, so the getter falls back to DEFAULT_PARAMS.
        AppEffectManager.applyBeautyParams(AppEffectManager.RESET);
        assertEquals(AppEffectManager.DEFAULT_PARAMS, AppEffectManager.getBeautyParams());
    }
}
