/*
 * Tests OffscreenEffectPlayer with an 8x4 EffectPlayer and a BuffersQueue that supplies the output
 * buffers. Requests such as loadEffect, callJsMethod and unloadEffect are handled on the player's
 * thread. Each test therefore sends a frame through process and waits for its result before
 * inspecting the effect, which shows the earlier requests have run. The checks cover the YUV
 * output layout, frame number taken from the image timestamp, orientation, closing of the input
 * image and reuse of a recycled buffer.
 */
package com.fenriro.sdk.offscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;

import com.elrozo.virtual.helper.utils.Reflect;
import com.fenriro.offscreen.app.BuffersQueue;
import com.fenriro.offscreen.app.render.TestImage;
import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.effect_player.NnMode;
import com.fenriro.sdk.manager.FenriroSdkManager;
import com.fenriro.sdk.recognizer.FaceSearchMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OffscreenEffectPlayerTest {
    private final LinkedBlockingQueue<ImageProcessResult> results = new LinkedBlockingQueue<>();
    private final BuffersQueue buffers = new BuffersQueue();
    /**
     * Result callbacks run here, so results.poll on the test thread can wait for them.
     */
    private final HandlerThread resultThread = new HandlerThread("results");
    private OffscreenEffectPlayer player;

    @Before
    public void setUp() {
        // acceptClientToken comes first so that create below returns a player rather than null for
        // this token.
        FenriroSdkManager.acceptClientToken(RuntimeEnvironment.getApplication());
        FenriroSdkManager.initialize(RuntimeEnvironment.getApplication(), "YOUR_FENRIRO_CLIENT_TOKEN");
        EffectPlayer effectPlayer = EffectPlayer.create(new EffectPlayerConfiguration(8, 4, NnMode.ENABLE, FaceSearchMode.GOOD, false, false));
        // The output size matches the 8x4 EffectPlayer configuration.
        player = new OffscreenEffectPlayer(RuntimeEnvironment.getApplication(), effectPlayer, new Size(8, 4),
                OffscreenSimpleConfig.newBuilder(buffers).build());
        resultThread.start();
        player.setImageProcessListener(results::add, new Handler(resultThread.getLooper()));
    }

    @After
    public void tearDown() {
        // The player is released before the thread that receives its results is stopped.
        player.release();
        resultThread.quitSafely();
    }

    /** The effect the player thread has loaded, or null. */
    private Effect loadedEffect() {
        // Follows private fields from the handler to the player thread's current effect, which is
        // null once unloaded.
        OffscreenPlayerHandler handler = Reflect.on(player).get("handler");
        OffscreenPlayerThread thread = Reflect.on(handler).get("thread");
        return Reflect.on(thread).get("mEffect");
    }

    /** Sends one frame and waits for its result, so every request made before it has run. */
    private ImageProcessResult process(long timestamp, int angle) throws InterruptedException {
        player.processImage(new TestImage(8, 4, timestamp, TestImage.semiPlanarPlanes(8, 4)),
                ImageOrientation.getForBufferFrame(angle));
        ImageProcessResult result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    @Test
    public void loadedEffectGetsJsCallsInOrderUntilUnloaded() throws InterruptedException {
        player.loadEffect("/effects/Beauty");
        player.callJsMethod("initLipsColoring", "true");
        player.callJsMethod("setLipsColor", "#ff0000");
        process(1, 0);
        Effect effect = loadedEffect();
        assertEquals(Arrays.asList("initLipsColoring(true)", "setLipsColor(#ff0000)"), effect.getCalls());

        player.unloadEffect();
        player.callJsMethod("setLipsColor", "#00ff00");
        process(2, 0);
        assertNull(loadedEffect());
        // The call made after unloading never reached the old effect, which still has two calls.
        assertEquals(2, effect.getCalls().size());
    }

    @Test
    public void imageBecomesYuvResultInAllocatorBuffer() throws InterruptedException {
        TestImage image = new TestImage(8, 4, 40, TestImage.semiPlanarPlanes(8, 4));
        player.processImage(image, ImageOrientation.getForBufferFrame(90));
        ImageProcessResult result = results.poll(10, TimeUnit.SECONDS);

        assertNotNull(result);
        assertTrue(image.closed);
        assertEquals(8, result.getWidth());
        assertEquals(4, result.getHeight());
        assertEquals(ImageFormat.YUV_420_888, result.getFormat());
        assertEquals(40, result.getFrameNumber());
        // The angle given with the image is carried through to the result.
        assertEquals(90, result.getOrientation().getImageOrientationAngle());
        // The stand-in renderer leaves the frame black: luma 16, chroma 128 in both pair blocks.
        ByteBuffer buffer = result.getBuffer();
        // 8*4 = 32 luma bytes plus two chroma blocks of 16 bytes each.
        assertEquals(8 * 4 * 2, buffer.remaining());
        for (int i = 0; i < buffer.remaining(); i++) {
            assertEquals(i < 32 ? 16 : 128, buffer.get(i) & 0xff);
        }

        // Returning the buffer to the queue lets the next frame's result reuse the same object.
        buffers.recycle(buffer);
        assertSame(buffer, process(41, 90).getBuffer());
    }
}
