/*
 * Runs camera frames through an EffectPlayer on a dedicated worker thread that owns its own EGL
 * context. Each frame comes in either as an android Image or as a FullImageData. It is pushed to
 * the player and drawn into an offscreen render buffer sized to the rotated frame. It can then be
 * copied to an external SurfaceTexture, and it can be converted to YUV and posted to a listener on
 * the listener's Handler. preRunInit builds the GL context and starts the player before any frame
 * is handled, and postRunClear tears everything down. Sizes, orientation, the render buffer and
 * the YUV converter are cached in fields and rebuilt only when the frame dimensions or orientation
 * change.
 */
package com.fenriro.sdk.offscreen;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.opengl.GLES20;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.effect_player.ConsistencyMode;
import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.effect_player.EffectManager;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.internal.BaseWorkThread;
import com.fenriro.sdk.internal.gl.EglCore;
import com.fenriro.sdk.internal.gl.GLFullRectTexture;
import com.fenriro.sdk.internal.gl.OffscreenSurface;
import com.fenriro.sdk.internal.gl.RenderBuffer;
import com.fenriro.sdk.internal.gl.WindowSurface;
import com.fenriro.sdk.internal.utils.OrientationHelper;
import com.fenriro.sdk.manager.FenriroSdkManager;
import com.fenriro.sdk.types.FullImageData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Objects;

public class OffscreenPlayerThread extends BaseWorkThread<OffscreenPlayerHandler> {

    private final Context mContext;

    @NonNull
    private final OffscreenSimpleConfig mConfig;

    @Nullable
    private final BufferAllocator mAllocator;

    private EffectPlayer mEffectPlayer;
    private Effect mEffect;
    private EglCore mEglCore;
    private OffscreenSurface mOffscreenSurface;
    private RenderBuffer mRenderBuffer;
    private WindowSurface mExternalSurface;
    private GLFullRectTexture mTextureDrawer;
    private YUVConverterMod mYUVConverter;

    /**
     * Last effect size applied by handleFullImageData; both start at 0, so the first frame with a
     * non-zero size always triggers a resize.
     */
    private int mSavedEffectWidth;
    private int mSavedEffectHeight;

    private ImageProcessedListener mProcessListener;
    private Handler mProcessHandler;
    /**
     * Last orientation angle applied by handleImageProcess; starting at -1 makes the first image
     * with any other angle apply the surface and effect sizes.
     */
    private int mSavedImageOrientation = -1;

    /**
     * Portrait-shaped frame size (short side by long side), passed to the player in preRunInit.
     */
    private final int mVerticalPictureWidth;
    private final int mVerticalPictureHeight;
    /**
     * Long and short sides used to pick the effect size per orientation and to size the external
     * output surface.
     */
    private final int mMaxDimension;
    private final int mMinDimension;
    /**
     * Counts frames handled by this thread and is used only to decide which frames are saved for
     * debugging; it is independent of the frameNumber arguments.
     */
    private int mFrameNumber;

    /**
     * Column-major 4x4 matrix that scales y by -1 and then shifts it by 1, mapping texture v to 1
     * - v, so the render buffer is drawn upside down relative to its GL row order.
     */
    private static final float[] MATRIX_V_FLIP = {1f, 0f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 1f};

    public OffscreenPlayerThread(@NonNull Context context,
                          @NonNull EffectPlayer player,
                          @NonNull Size outputSize,
                          @NonNull OffscreenSimpleConfig config) {
        super("OffscreenEffectPlayerThread");
        mContext = context;

        mEffectPlayer = player;
        mEffectPlayer.setRenderConsistencyMode(ConsistencyMode.ASYNCHRONOUS_CONSISTENT_WHEN_EFFECT_LOADED);

        mConfig = config;

        mAllocator = config.getBufferAllocator();

        // Normalizes the output size to portrait: for 1280x720 or 720x1280 the vertical width is
        // 720, the height is 1280, min is 720 and max is 1280.
        int minOutputDimension = Math.min(outputSize.getWidth(), outputSize.getHeight());
        int maxOutputDimension = Math.max(outputSize.getWidth(), outputSize.getHeight());
        mVerticalPictureWidth = minOutputDimension;
        mVerticalPictureHeight = maxOutputDimension;

        mMinDimension = mVerticalPictureWidth;
        mMaxDimension = mVerticalPictureHeight;
    }

    /**
     * Builds its own player from the config instead of receiving one; requireNonNull throws if
     * EffectPlayer.create returns null.
     */
    public OffscreenPlayerThread(@NonNull Context context, @NonNull OffscreenEffectPlayerConfig config, @NonNull String token) {
        super("OffscreenEffectPlayerThread");
        mContext = context;
        mConfig = config.getSimpleConfig();
        mAllocator = config.getSimpleConfig().getBufferAllocator();
        mVerticalPictureWidth = config.getVerticalPictureWidth();
        mVerticalPictureHeight = config.getVerticalPictureHeight();
        mMinDimension = config.getMinDimension();
        mMaxDimension = config.getMaxDimension();

        // The SDK is initialized with the token here, before the player is created below.
        FenriroSdkManager.initialize(context, token);

        mEffectPlayer = Objects.requireNonNull(EffectPlayer.create(config.getEffectPlayerConfig()));
        mEffectPlayer.setRenderConsistencyMode(ConsistencyMode.ASYNCHRONOUS_CONSISTENT_WHEN_EFFECT_LOADED);
    }

    @Override
    @NonNull
    protected OffscreenPlayerHandler constructHandler() {
        return new OffscreenPlayerHandler(this);
    }

    @Override
    protected void preRunInit() {
        mEglCore = new EglCore(null, 2);
        // Create an offscreen surface that we can use for GL operations.
        mOffscreenSurface = new OffscreenSurface(mEglCore, 16, 16);
        // The context must be current before surfaceCreated so the player's GL setup has a context
        // to use; the 16x16 surface only serves to hold that context, since drawing goes to the
        // render buffer.
        mOffscreenSurface.makeCurrent();
        // Starts with the portrait size; the real size for each orientation is applied later
        // through surfaceChanged when frames arrive.
        mEffectPlayer.surfaceCreated(mVerticalPictureWidth, mVerticalPictureHeight);
        mEffectPlayer.playbackPlay();

        mTextureDrawer = new GLFullRectTexture(false);
    }

    @Override
    protected void postRunClear() {
        // Releases resources in dependency order: player surface first, then the external window
        // surface, render buffer and converter, and the EGL core last because every other GL
        // object belongs to it. Nulling the player makes the frame and effect handlers return
        // early afterwards.
        if (mEffectPlayer != null) {
            mEffectPlayer.surfaceDestroyed();
        }
        mEffectPlayer = null;

        handleSetSurface(null);
        if (mRenderBuffer != null) {
            mRenderBuffer.clear();
        }
        if (mYUVConverter != null) {
            mYUVConverter.clear();
        }
        mTextureDrawer.release();
        mOffscreenSurface.release();
        mEglCore.release();
    }

    /**
     * Loads the effect at path and keeps it for later unload and JS calls; nothing happens when
     * the player or its effect manager is null.
     */
    public void handleLoadEffect(@NonNull String path) {
        if (mEffectPlayer != null) {
            EffectManager manager = mEffectPlayer.effectManager();
            if (manager != null) {
                mEffect = manager.load(path);
            }
        }
    }

    public void handleUnloadEffect() {
        // The stored effect is cleared even when the manager is null, as long as the player
        // exists.
        if (mEffectPlayer != null && mEffect != null) {
            EffectManager manager = mEffectPlayer.effectManager();
            if (manager != null) {
                manager.unload(mEffect);
            }
            mEffect = null;
        }
    }

    public void handleCallJsMethod(@NonNull String methodName, @NonNull String methodArgs) {
        // JS calls made while no effect is loaded are silently dropped.
        if (mEffect != null) {
            mEffect.callJsMethod(methodName, methodArgs);
        }
    }

    /**
     * Any previous external surface is released first, so passing null simply detaches output.
     */
    public void handleSetSurface(@Nullable SurfaceTexture outputTexture) {
        if (mExternalSurface != null) {
            mExternalSurface.release();
        }
        if (outputTexture != null) {
            // The buffer is square with the long side, so the same surface can hold both portrait
            // and landscape frames; this matches the square viewport used when drawing to it.
            outputTexture.setDefaultBufferSize(mMaxDimension, mMaxDimension);
            mExternalSurface = new WindowSurface(mEglCore, outputTexture);
        } else {
            mExternalSurface = null;
        }
    }

    /**
     * Both a listener and a handler are needed; if either is null, no YUV result is produced.
     */
    public void handleSetListener(@Nullable ImageProcessedListener processListener, @Nullable Handler processHandler) {
        mProcessListener = processListener;
        mProcessHandler = processHandler;
    }

    public void handlePlaybackPlay() {
        mEffectPlayer.playbackPlay();
    }

    public void handlePlaybackPause() {
        mEffectPlayer.playbackPause();
    }

    public void handlePlaybackStop() {
        mEffectPlayer.playbackStop();
    }

    /**
     * Handles one camera image. It resizes the player on an orientation change, pushes the YUV
     * planes, and draws the effect into the render buffer. It then copies the result to the
     * external surface and the YUV listener when they are set. The image is closed inside, so the
     * caller must not use it afterwards.
     */
    public void handleImageProcess(@NonNull Image image,
                            @NonNull ImageOrientation imageOrientation,
                            int pixelFormat,
                            long frameNumber) {
        if (mEffectPlayer == null) {
            return;
        }

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        int effectWidth = mMinDimension;
        int effectHeight = mMaxDimension;

        // Angles that are multiples of 180 give a landscape effect: with min 720 and max 1280,
        // angle 0 gives 1280x720 and angle 90 gives 720x1280.
        if ((imageOrientation.getImageOrientationAngle() % 180) == 0) {
            effectWidth = mMaxDimension;
            effectHeight = mMinDimension;
        }

        // Resizing only happens when the angle changes, so consecutive frames with the same
        // orientation skip the surface, effect-size and play calls.
        if (mSavedImageOrientation != imageOrientation.getImageOrientationAngle()) {
            // Surface size is set before the effect size.
            mEffectPlayer.surfaceChanged(effectWidth, effectHeight);

            EffectManager effectManager = mEffectPlayer.effectManager();
            if (effectManager != null) {
                effectManager.setEffectSize(effectWidth, effectHeight);
            }

            mEffectPlayer.playbackPlay();

            mSavedImageOrientation = imageOrientation.getImageOrientationAngle();
        }

        FullImageData.Orientation orientation = OrientationHelper.getOrientation(
                imageOrientation.getImageOrientationAngle(),
                imageOrientation.getAccelerometerDeviceOrientation(),
                imageOrientation.isRequireMirroring());

        // Expects at least three planes, as in YUV_420_888; fewer planes would throw on the index.
        Image.Plane[] planes = image.getPlanes();
        FullImageData fullImageData = new FullImageData(new Size(imageWidth, imageHeight),
                planes[0].getBuffer(),
                planes[1].getBuffer(),
                planes[2].getBuffer(),
                planes[0].getRowStride(),
                planes[1].getRowStride(),
                planes[2].getRowStride(),
                planes[0].getPixelStride(),
                planes[1].getPixelStride(),
                planes[2].getPixelStride(),
                orientation);

        mEffectPlayer.pushFrameWithNumber(fullImageData, frameNumber);
        image.close();

        // The external surface may still be current from the previous frame, so the offscreen
        // context is made current before the render buffer is bound.
        mOffscreenSurface.makeCurrent();
        RenderBuffer renderBuffer = getRenderBuffer(effectWidth, effectHeight);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderBuffer.getFrameBufferId());
        GLES20.glViewport(0, 0, effectWidth, effectHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Spins without sleeping until draw reports a non-negative result, blocking this thread
        // until the pushed frame is rendered.
        while (mEffectPlayer.draw() < 0) {
            // wait until the player draws a frame
        }

        // Reads pixels from the render buffer while it is still bound, before the framebuffer is
        // switched for the external surface.
        debugSaveEffectPlayerFrame(imageOrientation, effectWidth, effectHeight);

        if (mExternalSurface != null) {
            mExternalSurface.makeCurrent();
            // Binding framebuffer 0 targets the window surface; the viewport is the square
            // max-side area that matches the buffer size set in handleSetSurface.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            int maxDimension = Math.max(effectWidth, effectHeight);
            GLES20.glViewport(0, 0, maxDimension, maxDimension);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mTextureDrawer.draw(renderBuffer.getTextureId(), MATRIX_V_FLIP);
            // the two low bits of the presentation time carry the rotation index
            long timestamp = (frameNumber & ~3L) | imageOrientation.getRotationIndex();
            // For example, frame 10 with rotation index 2 gives (10 & ~3) | 2 = 10, and frame 13
            // with index 1 gives 12 | 1 = 13. Frame numbers are therefore kept only in steps of
            // four, and an index above 3 would spill into the frame bits.
            mExternalSurface.setPresentationTime(timestamp);
            mExternalSurface.swapBuffers();
        }

        // Copies the fields into locals so the posted lambda uses the same listener and handler
        // that were checked here, even if handleSetListener changes them later.
        final ImageProcessedListener processListener = mProcessListener;
        final Handler processHandler = mProcessHandler;
        if (processHandler != null && processListener != null) {
            int size = imageWidth * imageHeight;
            // Two bytes per pixel: a 640x480 image gets a 614400-byte buffer, allocated fresh for
            // each frame and handed to the listener with the result.
            int capacity = size * 2;
            ByteBuffer buffer = mAllocator != null ? mAllocator.allocateBuffer(capacity) : ByteBuffer.allocateDirect(capacity);

            // The converter is sized to the source image, not to the effect size, so its output
            // keeps the input dimensions.
            YUVConverterMod yuvConverter = getYUVConverter(imageWidth, imageHeight);
            yuvConverter.convert(renderBuffer.getTextureId(),
                    buffer,
                    imageOrientation.getConvertMatrix(),
                    imageOrientation.getConverterMode());

            debugSaveConverterFrame(imageOrientation, imageWidth, imageHeight, buffer);

            processHandler.post(() -> processListener.onImageProcessed(new ImageProcessResult(
                    imageWidth,
                    imageHeight,
                    pixelFormat,
                    frameNumber,
                    imageOrientation,
                    buffer
            )));
        }

        // Unbinds the render buffer so later GL calls on this context do not draw into it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        mFrameNumber++;
    }

    /**
     * Handles frame data that arrives already wrapped. The effect size is derived from the camera
     * orientation rather than from the configured dimensions, and the frame number is used
     * directly as the presentation time.
     */
    public void handleFullImageData(@NonNull FullImageData fullImageData, @Nullable ReleaseCallback imageReleaseCallback,
                             long frameNumber) {
        if (mEffectPlayer == null) {
            return;
        }

        // A 640x480 frame at DEG_90 or DEG_270 is treated as portrait and gives a 480x640 effect;
        // at DEG_0 or DEG_180 it stays 640x480.
        final boolean isPortraitOrientation = fullImageData.getOrientation().getCameraOrientation() == CameraOrientation.DEG_90
                || fullImageData.getOrientation().getCameraOrientation() == CameraOrientation.DEG_270;

        final int angle = getAngleValue(fullImageData.getOrientation().getCameraOrientation());
        Size imageDataSize = fullImageData.getSize();
        int effectWidth = isPortraitOrientation ? imageDataSize.getHeight() : imageDataSize.getWidth();
        int effectHeight = isPortraitOrientation ? imageDataSize.getWidth() : imageDataSize.getHeight();

        // Unlike the image path, this one sets the effect size before calling surfaceChanged, and
        // it reacts to size changes rather than angle changes.
        if (mSavedEffectWidth != effectWidth || mSavedEffectHeight != effectHeight) {
            final EffectManager effectManager = mEffectPlayer.effectManager();
            if (effectManager != null) {
                effectManager.setEffectSize(effectWidth, effectHeight);
            }
            mSavedEffectWidth = effectWidth;
            mSavedEffectHeight = effectHeight;
            mEffectPlayer.surfaceChanged(effectWidth, effectHeight);
            mEffectPlayer.playbackPlay();
        }

        // The release callback is attached only when given; without it, no releaser is set on the
        // frame data.
        if (imageReleaseCallback != null) {
            fullImageData.setImageReleaser(new ImageReleaserImpl(imageReleaseCallback));
        }
        mEffectPlayer.pushFrameWithNumber(fullImageData, frameNumber);

        mOffscreenSurface.makeCurrent();
        final RenderBuffer renderBuffer = getRenderBuffer(effectWidth, effectHeight);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderBuffer.getFrameBufferId());
        GLES20.glViewport(0, 0, effectWidth, effectHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        while (mEffectPlayer.draw() < 0) {
            // wait until the player draws a frame
        }



        // Builds the orientation used for YUV conversion and debug saving from the camera angle
        // alone.
        ImageOrientation orientation = ImageOrientation.getForBufferFrame(angle);

        debugSaveEffectPlayerFrame(orientation, effectWidth, effectHeight);

        if (mExternalSurface != null) {
            mExternalSurface.makeCurrent();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            int maxDimension = Math.max(effectWidth, effectHeight);
            GLES20.glViewport(0, 0, maxDimension, maxDimension);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mTextureDrawer.draw(renderBuffer.getTextureId(), MATRIX_V_FLIP);

            mExternalSurface.setPresentationTime(frameNumber);
            mExternalSurface.swapBuffers();
        }


        final ImageProcessedListener processListener = mProcessListener;
        final Handler processHandler = mProcessHandler;
        if (processHandler != null && processListener != null) {
            // Same two-bytes-per-pixel sizing as the image path, based on the unrotated frame
            // size.
            final int size = imageDataSize.getWidth() * 2 * imageDataSize.getHeight();
            final ByteBuffer buffer = mAllocator != null ? mAllocator.allocateBuffer(size) : ByteBuffer.allocateDirect(size);

            YUVConverterMod yuvConverter = getYUVConverter(imageDataSize.getWidth(), imageDataSize.getHeight());
            yuvConverter.convert(renderBuffer.getTextureId(),
                    buffer,
                    orientation.getConvertMatrix(),
                    orientation.getConverterMode());

            debugSaveConverterFrame(orientation, fullImageData.getSize().getWidth(), fullImageData.getSize().getHeight(),
                    buffer);

            processHandler.post(() -> processListener.onImageProcessed(new ImageProcessResult(
                    imageDataSize.getWidth(),
                    imageDataSize.getHeight(),
                    fullImageData.getPixelFormat(),
                    frameNumber,
                    orientation,
                    buffer
            )));
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        mFrameNumber++;
    }

    /**
     * Creates the render buffer lazily and rebuilds it only when the requested size differs,
     * clearing the old one first; this needs the offscreen context to be current.
     */
    @NonNull
    private RenderBuffer getRenderBuffer(int width, int height) {
        if (mRenderBuffer == null) {
            mRenderBuffer = RenderBuffer.prepareFrameBuffer(width, height);
        } else if (mRenderBuffer.getWidth() != width
                || mRenderBuffer.getHeight() != height) {
            mRenderBuffer.clear();
            mRenderBuffer = RenderBuffer.prepareFrameBuffer(width, height);
        }
        return mRenderBuffer;
    }

    /**
     * Same lazy create-or-rebuild rule as the render buffer, keyed on the source image size.
     */
    @NonNull
    private YUVConverterMod getYUVConverter(int width, int height) {
        if (mYUVConverter == null) {
            mYUVConverter = new YUVConverterMod(width,
                    height);
        } else if (mYUVConverter.getWidth() != width
                || mYUVConverter.getHeight() != height) {
            mYUVConverter.clear();
            mYUVConverter = new YUVConverterMod(width,
                    height);
        }
        return mYUVConverter;
    }

    /**
     * DEG_0 and any case not listed fall through to 0.
     */
    private int getAngleValue(@NonNull CameraOrientation cameraOrientation) {
        switch (cameraOrientation) {
            case DEG_90:
                return 90;
            case DEG_180:
                return 180;
            case DEG_270:
                return 270;
        }
        return 0;
    }

    private void debugSaveConverterFrame(@NonNull ImageOrientation orientation, int width, int height, ByteBuffer buffer) {
        // With the default divider of 100 and saving enabled, frames 0, 100, 200 and so on are
        // written out.
        if (mConfig.isSaveFrame(mFrameNumber)) {
            // Saves the converted buffer as YUV_420_888, using the width as the row stride.
            ImageDebugUtils.saveImageDetailed(
                    mContext,
                    ImageFormat.YUV_420_888,
                    buffer,
                    width,
                    height,
                    width,
                    "texture.jpg",
                    mFrameNumber,
                    orientation);
        }
    }

    private void debugSaveEffectPlayerFrame(@NonNull ImageOrientation orientation, int width, int height) {
        if (mConfig.isSaveFrame(mFrameNumber)) {
            // Four bytes per RGBA pixel; one buffer receives the GL read and the other receives
            // the flipped copy.
            final int size = width * height * 4;

            final ByteBuffer buffer = ByteBuffer.allocateDirect(size);
            final ByteBuffer tmp = ByteBuffer.allocateDirect(size);

            // Reads from whatever framebuffer is bound, which is the render buffer at both call
            // sites.
            GLES20.glReadPixels(0,
                    0,
                    width,
                    height,
                    GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE,
                    buffer);

            // flip image on V axe
            final IntBuffer src = buffer.order(ByteOrder.nativeOrder()).asIntBuffer();
            final IntBuffer dst = tmp.order(ByteOrder.nativeOrder()).asIntBuffer();
            // Copies rows from the last to the first, turning GL's bottom-up order into top-down:
            // for width 3 and height 2, ints 3 to 5 are written first, then ints 0 to 2.
            for (int i = height - 1; i >= 0; i--) {
                src.position(width * i);
                for (int k = 0; k < width; k++) {
                    dst.put(src.get());
                }
            }
            // Rewinds so the save call reads the flipped image from its start.
            tmp.rewind();

            ImageDebugUtils.saveImageDetailed(
                    mContext,
                    PixelFormat.RGBA_8888,
                    tmp,
                    width,
                    height,
                    width,
                    "player.jpg",
                    mFrameNumber,
                    orientation);
        }
    }
}
