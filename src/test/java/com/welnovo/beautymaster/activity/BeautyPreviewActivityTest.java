/*
 * Exercises the beauty preview screen end to end. The SDK's Effect records its calls as strings,
 * and those strings are the output under test. Each test puts a fresh FaceBeautySource in the
 * singleton slot, and open builds the activity and drains the looper. Tests click categories,
 * sub-tabs and list items and step the seek bar with key events. They then read either the effect
 * calls made since a mark, or the JSON of the last onDataUpdate call. Reopening after newProcess
 * checks that stored choices reach the new effect and show again in the controls.
 */
package com.welnovo.beautymaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.elrozo.virtual.beauty.camera1.AppEffectManager;
import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.manager.FenriroSdkManager;
import com.welnovo.beautymaster.R;
import com.welnovo.beautymaster.ui.EffectInfo;
import com.welnovo.beautymaster.ui.FaceBeautySource;
import com.welnovo.beautymaster.ui.seekbar.DiscreteSeekBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeautyPreviewActivityTest {
    /**
     * Kept so that close can take the activity through pause, stop and destroy after each test.
     */
    private ActivityController<BeautyPreviewActivity> controller;
    private BeautyPreviewActivity activity;

    /**
     * FaceBeautySource is a process-wide singleton: each test starts as a new process would, behind
     * the SDK's licence check.
     */
    @Before
    public void newProcess() throws Exception {
        // The token is accepted before the new source is built, so that building it passes the
        // licence check.
        FenriroSdkManager.acceptClientToken(RuntimeEnvironment.getApplication());
        // The private constructor is called through reflection and its result is stored in
        // INSTANCE, so the singleton keeps no state from earlier tests.
        Constructor<FaceBeautySource> constructor = FaceBeautySource.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = FaceBeautySource.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    @After
    public void close() {
        // Null when the test failed before open.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void open() {
        controller = Robolectric.buildActivity(BeautyPreviewActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The effect AppEffectManager sends its calls to. */
    private static Effect effect() throws ReflectiveOperationException {
        // The effect field is static, hence the read with a null target.
        Field field = AppEffectManager.class.getDeclaredField("effect");
        field.setAccessible(true);
        return (Effect) field.get(null);
    }

    private static List<String> callsSince(int from) throws ReflectiveOperationException {
        // Returns the calls from index from onward; for example, from = 10 on a list of 14 gives
        // the last four. It is a subList view over the recorded list.
        List<String> calls = effect().getCalls();
        return calls.subList(from, calls.size());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private View item(int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Scrolling first makes the list bind that position; an unbound one gives a null holder
        // and a NullPointerException.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void clickItem(int position) {
        item(position).performClick();
        idle();
    }

    private void touch(int id, int action) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event at (1, 1) with no meta state, its down time and event time both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        activity.findViewById(id).dispatchTouchEvent(event);
        // Obtained from the shared pool, so it is given back once dispatched.
        event.recycle();
    }

    /** Moves the seek bar one key step, as a user does with the arrow keys. */
    private void stepSeekBar(int keyCode) {
        // Only a key-down is sent, and each one moves one step; for example, progress 50 becomes
        // 55, which the checks see as 0.5 becoming 0.55.
        activity.findViewById(R.id.beauty_seek_bar).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static JSONObject lastBeautyParams() throws Exception {
        List<String> calls = effect().getCalls();
        String last = null;
        // Keeps the last onDataUpdate call, cutting the name and the final parenthesis to leave
        // its JSON argument. With no such call, last stays null and the JSONObject constructor
        // throws.
        for (String call : calls) {
            if (call.startsWith("onDataUpdate(")) {
                last = call.substring("onDataUpdate(".length(), call.length() - 1);
            }
        }
        return new JSONObject(last);
    }

    private boolean checked(int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    @Test
    public void controlsReachTheEffectAndComeBackWhenTheScreenOpensAgain() throws Exception {
        open();
        // Beauty: reset, auto and the six parameters of the config.
        assertTrue(checked(R.id.effect_beauty));
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, seekBar().getVisibility());

        // Auto scales every parameter.
        clickItem(1);
        assertEquals(View.VISIBLE, seekBar().getVisibility());
        // Auto starts in the middle at 50. One right step gives 55, which is applied as 0.55 to
        // all six keys below.
        assertEquals(50, seekBar().getProgress());
        stepSeekBar(KeyEvent.KEYCODE_DPAD_RIGHT);
        JSONObject params = lastBeautyParams();
        for (String key : new String[]{"skin_soft_str", "softlight_alpha", "teeth_whitening_str",
                "morph_eyes_str", "morph_nose_str", "morph_cheeks_str"}) {
            assertEquals(key, 0.55, params.getDouble(key), 1e-9);
        }
        // Another item sets its own value only.
        clickItem(2);
        // Item 2 shows 55 because Auto moved it. A left step takes it to 50, so skin_soft_str
        // becomes 0.5 while morph_nose_str keeps 0.55.
        assertEquals(55, seekBar().getProgress());
        stepSeekBar(KeyEvent.KEYCODE_DPAD_LEFT);
        params = lastBeautyParams();
        assertEquals(0.5, params.getDouble("skin_soft_str"), 1e-9);
        assertEquals(0.55, params.getDouble("morph_nose_str"), 1e-9);

        // Makeup: four sub-tabs, Looks chosen first.
        click(R.id.effect_makeup);
        assertTrue(checked(R.id.effect_makeup));
        assertFalse(checked(R.id.effect_beauty));
        // Makeup has no slider, so the bar is GONE here rather than INVISIBLE.
        assertEquals(View.GONE, seekBar().getVisibility());
        assertTrue(checked(R.id.sub1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sub4).getVisibility());
        // Marks the call count so that only calls from these clicks are examined.
        int from = effect().getCalls().size();
        clickItem(1);
        click(R.id.sub2);
        clickItem(2);
        click(R.id.sub3);
        clickItem(1);
        click(R.id.sub4);
        clickItem(2);
        List<String> calls = callsSince(from);
        // Each string names the value sent by the item chosen in that sub-tab: look, hair, lips
        // and eyes in order.
        assertTrue(calls.contains("changeMakeup(natural)"));
        assertTrue(calls.contains("setHairColor(#E6C27A)"));
        assertTrue(calls.contains("setLipsColor(#C62828)"));
        assertTrue(calls.contains("setEyesColor(#43A047)"));

        // Effects: two sub-tabs, Backdrop chosen first.
        click(R.id.effect_effects);
        assertTrue(checked(R.id.sub1));
        // With only two sub-tabs, sub3 is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.sub3).getVisibility());
        from = effect().getCalls().size();
        clickItem(1);
        click(R.id.sub2);
        clickItem(2);
        calls = callsSince(from);
        assertTrue(calls.contains("setBackgroundTexture(sea)"));
        assertTrue(calls.contains("setLutSliderTex(2)"));

        // Compare: effects off while pressed, back on release, also with the touch listener cleared.
        activity.findViewById(R.id.iv_compare).setOnTouchListener(null);
        from = effect().getCalls().size();
        touch(R.id.iv_compare, MotionEvent.ACTION_DOWN);
        calls = callsSince(from);
        assertTrue(calls.contains("deleteLutSlider()"));
        // While the control is pressed, the LUT must not be sent again.
        assertFalse(calls.contains("setLutSliderTex(2)"));
        from = effect().getCalls().size();
        touch(R.id.iv_compare, MotionEvent.ACTION_UP);
        // Release restores both the LUT from Effects and the makeup look from earlier.
        assertTrue(callsSince(from).contains("setLutSliderTex(2)"));
        assertTrue(callsSince(from).contains("changeMakeup(natural)"));

        // Opened again in a new process: the stored choices reach the new effect and the controls.
        controller.pause().stop().destroy();
        // The old screen is destroyed and the source replaced first, so anything the new screen
        // applies must come from what was stored.
        newProcess();
        open();
        calls = effect().getCalls();
        for (String call : new String[]{"changeMakeup(natural)", "setHairColor(#E6C27A)", "setLipsColor(#C62828)",
                "setEyesColor(#43A047)", "setBackgroundTexture(sea)", "setLutSliderTex(2)"}) {
            assertTrue(call, calls.contains(call));
        }
        // skin_soft_str comes back at the 0.5 left by the earlier left step.
        assertEquals(0.5, lastBeautyParams().getDouble("skin_soft_str"), 1e-9);
        // The screen reopens on the last category and sub-tab used, with item 2 still selected.
        assertTrue(checked(R.id.effect_effects));
        assertTrue(checked(R.id.sub2));
        assertTrue(item(2).isSelected());
        click(R.id.effect_beauty);
        // Beauty's own last choice, item 2, is selected, and its bar shows 50.
        assertTrue(item(2).isSelected());
        assertEquals(50, seekBar().getProgress());
        assertEquals(View.VISIBLE, seekBar().getVisibility());

        // Reset all: every category back to its first item, the beauty parameters to the middle.
        from = effect().getCalls().size();
        // Reset all reacts to the key-down alone; the idle runs the work it posts.
        touch(R.id.iv_reset_all, MotionEvent.ACTION_DOWN);
        idle();
        calls = callsSince(from);
        for (String call : new String[]{"deleteMakeupChanging()", "deleteHairColoring(true)", "deleteLipsColoring(true)",
                "deleteEyesColoring(true)", "deleteBackground(true)", "deleteLutSlider()"}) {
            assertTrue(call, calls.contains(call));
        }
        // morph_nose_str was 0.55 after Auto, so 0.5 shows that it was reset.
        assertEquals(0.5, lastBeautyParams().getDouble("morph_nose_str"), 1e-9);
        assertTrue(item(0).isSelected());
        assertEquals(View.INVISIBLE, seekBar().getVisibility());
        assertTrue(checked(R.id.effect_beauty));
    }

    private DiscreteSeekBar seekBar() {
        return activity.findViewById(R.id.beauty_seek_bar);
    }

    @Test
    public void storedValuesLackingAKeyKeepEveryBeautyItem() throws Exception {
        open();
        JSONObject stored = new JSONObject(AppEffectManager.DEFAULT_PARAMS);
        // The stored values lack one key; after reopening, the list must still have all 8 items
        // and item 2 must show the middle value 50.
        stored.remove("skin_soft_str");
        AppEffectManager.applyBeautyParams(stored.toString());
        controller.pause().stop().destroy();
        newProcess();
        open();
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        clickItem(2);
        assertEquals(50, seekBar().getProgress());
    }

    @Test
    public void resetItemsClearOnlyTheirOwnChoice() throws Exception {
        open();
        // Item 2 drives skin_soft_str, as the next check shows.
        clickItem(2);
        stepSeekBar(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0.55, lastBeautyParams().getDouble("skin_soft_str"), 1e-9);
        // The beauty list's reset puts every parameter in the middle and hides the seek bar.
        clickItem(0);
        assertEquals(View.INVISIBLE, seekBar().getVisibility());
        assertEquals(0.5, lastBeautyParams().getDouble("skin_soft_str"), 1e-9);

        click(R.id.effect_makeup);
        clickItem(1);
        click(R.id.sub2);
        clickItem(1);
        int from = effect().getCalls().size();
        // Item 0 in the second makeup sub-tab clears only the hair colour; the look chosen in the
        // first sub-tab is left alone.
        clickItem(0);
        List<String> calls = callsSince(from);
        assertTrue(calls.contains("deleteHairColoring(true)"));
        assertFalse(calls.contains("deleteMakeupChanging()"));
    }

    @Test
    public void beautyValuesFollowTheirRange() throws Exception {
        open();
        FaceBeautySource source = FaceBeautySource.getInstance();
        // Progress 25 maps to -0.5, a quarter of the way from -1 to 1 along this item's range.
        assertEquals(-0.5, source.computeEffectValue(new EffectInfo("k", 0, 0, 1, -1, 1, 0), 25), 1e-9);
        // The eyes' shape also sets their colouring and sharpening.
        source.applyEffectValue(new EffectInfo("morph_eyes_str", 0, 0, 1, 0, 1, 0), 0.9);
        // The single value 0.9 given to morph_eyes_str must also appear under the two other eye
        // keys.
        JSONObject params = lastBeautyParams();
        assertEquals(0.9, params.getDouble("eyes_coloring_str"), 1e-9);
        assertEquals(0.9, params.getDouble("eyes_sharping_str"), 1e-9);
    }
}
