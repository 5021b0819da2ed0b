/*
 * The camera path's GL render thread. preRunInit makes an EGL context current on a small offscreen
 * surface. handleSurfaceCreated creates the OES texture and its SurfaceTexture and gives them to
 * the effect player. Each frame the player sends fires handleDrawFrame, which latches the frame
 * and draws it full-screen to the output window surface, if there is one. handleSurfaceDestroyed
 * undoes this, and postRunClear calls it before releasing the EGL context.
 */
package com.fenriro.offscreen.app.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.internal.BaseWorkThread;
import com.fenriro.sdk.internal.gl.EglCore;
import com.fenriro.sdk.internal.gl.GLFullRectTexture;
import com.fenriro.sdk.internal.gl.OffscreenSurface;
import com.fenriro.sdk.internal.gl.WindowSurface;
import com.fenriro.sdk.offscreen.OffscreenEffectPlayer;

/**
 * Render thread of the camera path. Once the surface is created it owns a camera (OES) texture and
 * its SurfaceTexture, which it gives the offscreen player to draw each processed frame to; each new
 * frame is taken from it and drawn to the output surface, when there is one.
 */
public class CameraRenderSurfaceTexture extends BaseWorkThread<CameraRenderHandler> {
    private final Context context;
    @NonNull
    private final OffscreenEffectPlayer player;
    @Nullable
    private final Surface outputSurface;
    /**
     * Reused for every frame. It is filled by getTransformMatrix and passed to the drawer.
     */
    private final float[] textureMatrix = new float[16];

    private EglCore eglCore;
    private OffscreenSurface offscreenSurface;
    private GLFullRectTexture drawer;
    @Nullable
    private WindowSurface windowSurface;
    @Nullable
    private SurfaceTexture surfaceTexture;
    /**
     * Stays NO_TEXTURE until the surface is created and goes back to what deleteTexture returns
     * when the surface is destroyed.
     */
    private int textureId = MyGlUtils.NO_TEXTURE;
    private int viewWidth;
    private int viewHeight;

    /**
     * @param size          the camera frame size, which the output is drawn at until the surface
     *                      changes
     * @param outputSurface where the frames are drawn; with null they are only taken
     */
    public CameraRenderSurfaceTexture(@NonNull Context context, @NonNull Size size,
                                      @NonNull OffscreenEffectPlayer player, @Nullable Surface outputSurface) {
        super("CameraRenderThread");
        this.context = context;
        this.player = player;
        this.outputSurface = outputSurface;
        viewWidth = size.getWidth();
        viewHeight = size.getHeight();
    }

    @NonNull
    @Override
    protected CameraRenderHandler constructHandler() {
        return new CameraRenderHandler(this);
    }

    @Override
    protected void preRunInit() {
        // 2 asks for a GLES 3 context, as the offscreen player does.
        eglCore = new EglCore(null, MyGlUtils.isSupportGL30(context) ? 2 : 0);
        // A 16x16 pbuffer only gives the context something to be current on before any window
        // surface exists.
        offscreenSurface = new OffscreenSurface(eglCore, 16, 16);
        offscreenSurface.makeCurrent();
        drawer = new GLFullRectTexture(true);
    }

    @Override
    protected void postRunClear() {
        // Surface objects must be released while eglCore is still alive. handleSurfaceDestroyed
        // returns at once if the surface was never created.
        handleSurfaceDestroyed();
        eglCore.release();
    }

    void handleSurfaceCreated() {
        // Runs on the render thread with the offscreen surface current, so the texture belongs to
        // eglCore's context.
        textureId = MyGlUtils.genTexture(true);
        surfaceTexture = new SurfaceTexture(textureId);
        // The listener's handler uses this thread's looper, so frame callbacks run on the render
        // thread alongside the posted requests.
        surfaceTexture.setOnFrameAvailableListener(texture -> handleDrawFrame(), new Handler(Looper.myLooper()));
        if (outputSurface != null) {
            windowSurface = new WindowSurface(eglCore, outputSurface);
        }
        // The player gets the texture last, so the first frame it sends finds windowSurface
        // already set up.
        player.setSurfaceTexture(surfaceTexture);
    }

    void handleSurfaceChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Runs both from the frame-available listener and from sendDrawFrame. It does nothing before
     * the surface is created or after it is destroyed.
     */
    void handleDrawFrame() {
        if (surfaceTexture == null) {
            return;
        }
        // updateTexImage needs eglCore's context current. The offscreen surface always exists,
        // even when there is no window surface.
        offscreenSurface.makeCurrent();
        surfaceTexture.updateTexImage();
        // The camera's texture transform can differ from frame to frame, so it is read again after
        // each latch.
        surfaceTexture.getTransformMatrix(textureMatrix);
        if (windowSurface != null) {
            windowSurface.makeCurrent();
            // The viewport uses the camera size until handleSurfaceChanged replaces it with the
            // view's size.
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            drawer.draw(textureId, textureMatrix);
            // Passes on the camera frame's timestamp with the frame, then swaps to show it.
            windowSurface.setPresentationTime(surfaceTexture.getTimestamp());
            windowSurface.swapBuffers();
        }
    }

    void handleSurfaceDestroyed() {
        if (surfaceTexture == null) {
            return;
        }
        // The player is told first, so it no longer sends frames to a SurfaceTexture that is about
        // to be released.
        player.setSurfaceTexture(null);
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        surfaceTexture.release();
        surfaceTexture = null;
        textureId = MyGlUtils.deleteTexture(textureId);
    }
}
