/*
 * Drives BeautyImpl under Robolectric. It creates an ImageReader surface, first at 640x480 and
 * later at the size passed to configurePreview, and frames posted on that surface reach the
 * manager's offscreen player, whose listener runs on a separate thread. The shadow gives the
 * reader's images planes so the player can read them. setUp gives HookCamera an activity and
 * accepts the client token before initialize; tearDown releases the player and shuts the render
 * handler down so their threads do not outlive the test.
 */
package com.elrozo.virtual.beauty.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.elrozo.virtual.helper.utils.Reflect;
import com.fenriro.offscreen.app.render.CameraRenderHandler;
import com.fenriro.offscreen.app.render.TestImage;
import com.fenriro.sdk.manager.FenriroSdkManager;
import com.fenriro.sdk.offscreen.ImageProcessResult;
import com.fenriro.sdk.offscreen.OffscreenEffectPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BeautyImplTest.ShadowSurfaceImageWithPlanes.class)
public class BeautyImplTest {
    /** The reader's images get planes, which Robolectric's reader does not give. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class ShadowSurfaceImageWithPlanes extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The real SurfaceImage behind this shadow; its width and height size the planes.
         */
        @RealObject
        private Image image;

        @Implementation
        protected Image.Plane[] getPlanes() {
            // Returns new zeroed buffers on every call, sized from the image's own dimensions.
            return TestImage.semiPlanarPlanes(image.getWidth(), image.getHeight());
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Result callbacks are posted to this thread so that results.poll can block the test thread
     * while they arrive.
     */
    private final HandlerThread resultThread = new HandlerThread("results");
    private final BeautyImpl beauty = new BeautyImpl();

    @Before
    public void setUp() {
        HookCamera.getInstance().activity = Robolectric.buildActivity(Activity.class).get();
        resultThread.start();
        FenriroSdkManager.acceptClientToken(app);
        beauty.initialize(app);
    }

    @After
    public void tearDown() {
        ((OffscreenEffectPlayer) Reflect.on(beauty.manager).get("offscreenPlayer")).release();
        // The render handler is read from the manager and shut down only when one exists.
        CameraRenderHandler renderHandler = Reflect.on(beauty.manager).get("renderHandler");
        if (renderHandler != null) {
            renderHandler.sendShutdown();
        }
        resultThread.quitSafely();
    }

    private ImageReader reader() {
        // Read anew on every call, because createSurface replaces the manager's reader, as the
        // 640x480 and then 64x48 sizes show.
        return Reflect.on(beauty.manager).get("imageReader");
    }

    @Test
    public void surfaceAtSavedSizeFeedsItsImagesToTheOffscreenPlayer() throws InterruptedException {
        Surface surface = beauty.createSurface(app);
        assertSame(reader().getSurface(), surface);
        // 640x480 is the size used before any preview size has been saved.
        assertEquals(640, reader().getWidth());
        assertEquals(480, reader().getHeight());
        assertEquals(ImageFormat.YUV_420_888, reader().getImageFormat());

        // The preview's size is saved for the next surface.
        beauty.configurePreview(null, 64, 48, 0);
        surface = beauty.createSurface(app);
        assertEquals(64, reader().getWidth());
        assertEquals(48, reader().getHeight());

        LinkedBlockingQueue<ImageProcessResult> results = new LinkedBlockingQueue<>();
        ((OffscreenEffectPlayer) Reflect.on(beauty.manager).get("offscreenPlayer"))
                .setImageProcessListener(results::add, new Handler(resultThread.getLooper()));
        // Locking and posting an empty canvas queues one image on the reader; idling the main
        // looper lets the reader's image-available callback hand it to the player.
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);
        shadowOf(Looper.getMainLooper()).idle();

        // The result keeps the 64x48 size of the reader it came from.
        ImageProcessResult result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        assertEquals(64, result.getWidth());
        assertEquals(48, result.getHeight());
    }
}
