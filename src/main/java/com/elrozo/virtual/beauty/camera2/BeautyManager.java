/*
 * Runs camera frames through an offscreen effect player. initPlayer loads the saved frame size,
 * initializes the SDK and builds both players. createSurface then builds a render handler and a
 * YUV ImageReader at that size, and returns the reader's surface for the camera to fill; each
 * arriving image passes through processFrame to the offscreen player. startRender starts the
 * handler's surface lifecycle, applies effects and saves the size for the next initPlayer. The
 * calls must run in the order initPlayer, createSurface, startRender.
 */
package com.elrozo.virtual.beauty.camera2;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.fenriro.offscreen.app.BuffersQueue;
import com.fenriro.offscreen.app.render.CameraRenderHandler;
import com.fenriro.offscreen.app.render.CameraRenderSurfaceTexture;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.effect_player.NnMode;
import com.fenriro.sdk.internal.utils.Logger;
import com.fenriro.sdk.manager.FenriroSdkManager;
import com.fenriro.sdk.offscreen.ImageOrientation;
import com.fenriro.sdk.offscreen.OffscreenEffectPlayer;
import com.fenriro.sdk.offscreen.OffscreenSimpleConfig;
import com.fenriro.sdk.recognizer.FaceSearchMode;
import com.elrozo.virtual.beauty.camera1.AppEffectManager;
import com.elrozo.virtual.util.SharedPreferencesUtil;

import java.util.Objects;

public class BeautyManager {
    /**
     * This shared instance holds separate state from the managers that BeautyImpl creates with
     * new.
     */
    private static BeautyManager INSTANCE = new BeautyManager();
    public static BeautyManager getInstance() {
        return INSTANCE;
    }

    private EffectPlayer effectPlayer;
    private ImageReader imageReader;
    private int mode = 0;
    private OffscreenEffectPlayer offscreenPlayer;
    private CameraRenderHandler renderHandler;
    private ImageOrientation imageOrientation = ImageOrientation.getForBufferFrame(0);
    private static final String WIDTH_KEY = "fjdafegaelfehioawg==";
    private static final String HEIGHT_KEY = "fgeahjehdafegaelfehioawg==";
    private BuffersQueue buffersQueue;

    /**
     * 返回缓冲帧的默认方向，与横竖屏无关
     */
    private ImageOrientation getImageOrientation(boolean isLandscape) {
        return ImageOrientation.getForBufferFrame(0);
    }

    /**
     * These stay -1 until initPlayer loads a saved size, so createSurface needs initPlayer to have
     * run first.
     */
    public int width = -1;
    public int height = -1;
    public int callbackType = 0;
    public Camera1RenderCallback callback;

    private int rotation = 0;


    /**
     * Falls back to 640 when nothing is saved yet, e.g. on first run (height falls back to 480).
     */
    private int getSavedWidth() {
        return SharedPreferencesUtil.getInstance().getInt(WIDTH_KEY, 640);
    }

    private int getSavedHeight() {
        return SharedPreferencesUtil.getInstance().getInt(HEIGHT_KEY, 480);
    }

    private void saveWidth(int width) {
        SharedPreferencesUtil.getInstance().putInt(WIDTH_KEY, width);
    }

    private void saveHeight(int height) {
        SharedPreferencesUtil.getInstance().putInt(HEIGHT_KEY, height);
    }

    //创建surface
    public Surface createSurface(Context context) {
        // Destroys the old surface before shutting down its handler, so that a repeated
        // createSurface call doesn't leave a second render loop running.
        if (renderHandler != null) {
            renderHandler.sendSurfaceDestroyed();
            renderHandler.sendShutdown();
            renderHandler = null;
        }
        renderHandler = new CameraRenderSurfaceTexture(context, new Size(width, height), offscreenPlayer, null).startAndGetHandler();

        //根据配置的分辨率创建ImageReader
        if (imageReader != null) {
            // The old reader's surface becomes invalid, so the camera must switch to the surface
            // this call returns.
            imageReader.getSurface().release();
            imageReader.close();
            imageReader = null;
        }

        // Up to five images can be held at once, and each image uses the current width and height.
        imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 5);
        // With a null handler, callbacks run on the looper of the thread making this call.
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                processFrame(reader);
            }
        }, null);
        return imageReader.getSurface();
    }

    public SurfaceTexture getSurfaceTexture() {

        return null;
    }


    //创建渲染器
    public void initPlayer(Context context) {

        width = getSavedWidth();
        height = getSavedHeight();

        FenriroSdkManager.initialize(context, "YOUR_FENRIRO_CLIENT_TOKEN");

        //設置nn強製運行狀態
        EffectPlayerConfiguration config = new EffectPlayerConfiguration(width, height, NnMode.ENABLE, FaceSearchMode.GOOD, false, false);
        //創建幀的資源隊列
        buffersQueue = new BuffersQueue();
        // Fails at once with a NullPointerException if the SDK returns no player.
        effectPlayer = Objects.requireNonNull(EffectPlayer.create(config));
        // Renders at the same size as the ImageReader and takes its output buffers from
        // buffersQueue.
        offscreenPlayer = new OffscreenEffectPlayer(context, effectPlayer, new Size(width, height), OffscreenSimpleConfig.newBuilder(buffersQueue).build());
    }


    /**
     * 将相机回调的图像帧交给离屏渲染器处理
     */
    public void processFrame(ImageReader reader) {
        try {
            // Takes the newest frame and drops any older queued ones; returns null if no frame is
            // waiting.
            Image image = reader.acquireLatestImage();
            if (image != null) {
                offscreenPlayer.processImage(image, imageOrientation);
            }

        } catch (Exception e) {
            // The exception is logged and not rethrown, so one bad frame doesn't stop later frames
            // from arriving.
            Logger.wtf(e);
            Log.e("11111", "pushFrame:" + e);
        }
    }

    public void setRenderCallback(Camera1RenderCallback callback, int callbackType) {
        this.callback = callback;
        this.callbackType = callbackType;
    }

    //开始渲染
    public void startRender(Surface surface, int width, int height, int rotation) {
        // Surface events must go created, then changed, then draw; startRender throws if
        // createSurface hasn't made the handler yet.
        renderHandler.sendSurfaceCreated();
        renderHandler.sendSurfaceChanged(width, height);
        renderHandler.sendDrawFrame();


        // Effects are bound to the effect player only after the render surface is live.
        AppEffectManager.initEffect(effectPlayer, HookCamera.getInstance().activity);
        AppEffectManager.restoreAll(true);

        // The new size takes effect for the reader only on the next createSurface call, and for
        // the players on the next initPlayer.
        this.width = width;
        this.height = height;
        saveWidth(width);
        saveHeight(height);

    }
}
