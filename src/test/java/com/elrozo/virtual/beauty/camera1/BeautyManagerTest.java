/*
 * Robolectric tests for BeautyManager covering player setup in init, preview-callback hooking, and
 * the mapping from device angle and camera facing to camera orientation. setUp registers back
 * camera 0 and front camera 1 with ShadowCamera, accepts the client token and runs init. tearDown
 * releases the offscreen player that init built. Private state such as the player thread,
 * mPreviewCallback and the orientation listener is read and written through Reflect.
 */
package com.elrozo.virtual.beauty.camera1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Camera;
import android.view.OrientationEventListener;

import com.elrozo.virtual.helper.utils.Reflect;
import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.manager.FenriroSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeautyManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final BeautyManager manager = BeautyManager.getInstance();

    @Before
    public void setUp() {
        // Tests open camera 1 as front and switch to 0 as back, so these ids must match.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        FenriroSdkManager.acceptClientToken(app);
        manager.init(app);
    }

    @After
    public void tearDown() {
        manager.offscreenPlayer.release();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void initBuildsPlayerAtSavedSizeAndRestoresEffects() throws Exception {
        // The player thread holds the 640x480 output upright.
        Object thread = Reflect.on(Reflect.on(manager.offscreenPlayer).get("handler")).get("thread");
        assertEquals(480, (int) Reflect.on(thread).get("mVerticalPictureWidth"));
        assertEquals(640, (int) Reflect.on(thread).get("mVerticalPictureHeight"));
        AppEffectManager.applyLipsColor("#ff0000");
        // Releasing and re-initializing acts as a restart; the stored lips color must then be
        // replayed into the new effect.
        manager.offscreenPlayer.release();

        manager.init(app);

        assertTrue(AppEffectManagerTest.appEffect().getCalls().contains("setLipsColor(#ff0000)"));
    }

    @Test
    public void hookedPreviewCallbackFeedsFramesThenCallsOriginalOnce() {
        Camera camera = Camera.open(1);
        List<byte[]> received = new ArrayList<>();
        // Puts a plain callback into the private mPreviewCallback field so the hook has an
        // original to wrap.
        Reflect.on(camera).set("mPreviewCallback", (Camera.PreviewCallback) (data, c) -> received.add(data));

        manager.hookPreviewCallback(camera);
        Object hooked = Reflect.on(camera).get("mPreviewCallback");
        // Hooking a second time must leave the same proxy in place rather than wrapping it again.
        manager.hookPreviewCallback(camera);
        assertTrue(hooked instanceof Proxy);
        assertSame(hooked, Reflect.on(camera).get("mPreviewCallback"));

        // Planar 640x480: Y 1, U 2, V 3.
        int area = 640 * 480;
        // Here area is 307200 and the frame is 460800 bytes. Y fills [0, 307200), U fills [307200,
        // 384000) and V fills [384000, 460800).
        byte[] frame = new byte[area * 3 / 2];
        java.util.Arrays.fill(frame, 0, area, (byte) 1);
        java.util.Arrays.fill(frame, area, area * 5 / 4, (byte) 2);
        java.util.Arrays.fill(frame, area * 5 / 4, frame.length, (byte) 3);
        ((Camera.PreviewCallback) hooked).onPreviewFrame(frame, camera);

        // The original callback runs exactly once and receives the caller's array itself.
        assertEquals(1, received.size());
        assertSame(frame, received.get(0));
        // frameData keeps the Y plane and then U and V interleaved in pairs: index 307200 is U,
        // 307201 is V, and the last pair is again U then V.
        assertEquals(1, manager.frameData[area - 1]);
        assertEquals(2, manager.frameData[area]);
        assertEquals(3, manager.frameData[area + 1]);
        assertEquals(2, manager.frameData[frame.length - 2]);
        assertEquals(3, manager.frameData[frame.length - 1]);
    }

    @Test
    public void deviceAngleBandsAndFacingGiveCameraOrientation() {
        // Drives the private listener directly instead of rotating a device.
        OrientationEventListener listener = Reflect.on(manager).get("orientationListener");
        listener.onOrientationChanged(0);
        manager.setCameraId(1);
        // Front: sensor 270 plus the rotation.
        assertEquals(CameraOrientation.DEG_270, manager.orientation.getCameraOrientation());
        // Under the front rule, 270 gives 0 if it counts as rotation 90: 270 + 90 wraps to 360,
        // which is 0.
        listener.onOrientationChanged(270);
        assertEquals(CameraOrientation.DEG_0, manager.orientation.getCameraOrientation());
        // 130 expects the same DEG_0 as the reading before it.
        listener.onOrientationChanged(130);
        assertEquals(CameraOrientation.DEG_0, manager.orientation.getCameraOrientation());
        listener.onOrientationChanged(180);
        assertEquals(CameraOrientation.DEG_90, manager.orientation.getCameraOrientation());
        listener.onOrientationChanged(90);
        assertEquals(CameraOrientation.DEG_180, manager.orientation.getCameraOrientation());
        // -1, the listener's unknown-orientation value, expects the same result as angle 0.
        listener.onOrientationChanged(-1);
        assertEquals(CameraOrientation.DEG_270, manager.orientation.getCameraOrientation());

        // Back: sensor 90 less the rotation, wrapped.
        manager.setCameraId(0);
        assertEquals(CameraOrientation.DEG_90, manager.orientation.getCameraOrientation());
        // 90 - 180 = -90, which wraps to 270.
        listener.onOrientationChanged(180);
        assertEquals(CameraOrientation.DEG_270, manager.orientation.getCameraOrientation());
        listener.onOrientationChanged(90);
        assertEquals(CameraOrientation.DEG_180, manager.orientation.getCameraOrientation());
        // 330 expects the same result as angle 0: 90 - 0 = 90.
        listener.onOrientationChanged(330);
        assertEquals(CameraOrientation.DEG_90, manager.orientation.getCameraOrientation());
    }
}
