package com.elrozo.virtual.beauty.camera1;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.util.Log;
import android.util.Size;
import android.view.OrientationEventListener;

import com.fenriro.offscreen.app.BuffersQueue;
import com.fenriro.sdk.camera.Facing;
import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.effect_player.NnMode;
import com.fenriro.sdk.manager.FenriroSdkManager;
import com.fenriro.sdk.offscreen.OffscreenEffectPlayer;
import com.fenriro.sdk.offscreen.OffscreenSimpleConfig;
import com.fenriro.sdk.recognizer.FaceSearchMode;
import com.fenriro.sdk.types.FullImageData;
import com.elrozo.virtual.helper.utils.Reflect;
import com.elrozo.virtual.my.VoiceManager;
import com.elrozo.virtual.util.SharedPreferencesUtil;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Lazily created singleton. Holds the SDK player, the preview size, the current frame and the
 * orientation sent with frames.
 */
public class BeautyManager {

    private static volatile BeautyManager instance = null;

    public static BeautyManager getInstance() {
        if (instance == null) {
            synchronized (BeautyManager.class) {
                if (instance == null) {
                    instance = new BeautyManager();
                }
            }
        }
        return instance;
    }

    public Activity activity = null;
    public Context context = null;
    public OffscreenEffectPlayer offscreenPlayer;

    private BuffersQueue buffersQueue;


    private EffectPlayer effectPlayer;

    public byte[] frameData = null;
    /**
     * Static, so it is shared by every instance; it starts at 1.
     */
    private static int cameraId = 1;//current camera id
    private int rotation = 0;
    public FullImageData.Orientation orientation = null;

    /**
     * Maps each surface texture to the GL texture id its caller registered; bindTexture picks the
     * one drawFrame writes to.
     */
    private Map<SurfaceTexture, Integer> textureIds = new HashMap<SurfaceTexture, Integer>();

    private int previewWidth = -1;
    private int previewHeight = -1;

    private int textureId = -1;
    private SurfaceTexture currentTexture;


    private static final String TAG = "BeautyManager";

    private static final String widthKey="fjdafegaelfehioawg==";
    private static final String heightKey="fgeahjehdafegaelfehioawg==";

    private static final int ROTATION_0=0;
    private static final int ROTATION_90=90;
    private static final int ROTATION_180=180;
    private static final int ROTATION_270=270;

    private static final int TARGET_WIDTH=1920;
    private static final int TARGET_HEIGHT=1080;

    /**
     * Combines sensor and display orientation, both in steps of 90 degrees,
     * into the camera orientation for the given facing.
     */
    private CameraOrientation computeCameraOrientation(int sensorOrientation,
                                                      int displayOrientation,
                                                      Facing facing) {
        int result;
        if (facing == Facing.FRONT) {
            // Inputs are counts of 90-degree steps used as indices into
            // CameraOrientation.values(). With four values, front sensor 3 and display 1 give
            // (3+1)%4 = 0. Both inputs are non-negative here, so no wrap fix is needed.
            result = (sensorOrientation + displayOrientation)
                    % CameraOrientation.values().length;

        } else if (facing == Facing.BACK) {
            result = (sensorOrientation - displayOrientation)
                    % CameraOrientation.values().length;

            // make sure value is in allowed range because
            // mod(-1, length) = -1 in Java
            if (result < 0) {
                result += CameraOrientation.values().length;
            }
        } else {
            // Any other facing falls back to DEG_0.
            return CameraOrientation.DEG_0;
        }
        return CameraOrientation.values()[result];
    }


    /**
     * Uses fixed sensor angles of 90 for a back camera and 270 otherwise, not
     * cameraInfo.orientation. Reads the static cameraId, so call it again after the camera
     * changes.
     */
    private void createOrientation(int rotation) {
        Facing facing = Facing.FRONT;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int sensorOrientation;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            facing = Facing.BACK;
            Log.e(TAG,"createOrientation back,sCameraId:"+cameraId);
            sensorOrientation = 90;
        } else {
            sensorOrientation = 270;
        }
        orientation
                = new FullImageData.Orientation(
                        computeCameraOrientation(
                                sensorOrientation / 90, rotation / 90, facing), false, 0);
    }

    /**
     * Rounds up to a multiple of 16: 1920 stays 1920, and 1080 becomes 1080 + 16 - 8 = 1088.
     */
    private static int alignTo16(int value) {
        int remainder = value % 16;
        return remainder > 0 ? value + 16 - remainder : value;
    }


    /**
     * Converts the YUV frame to RGBA, scales it to the target size and uploads the bytes to the
     * view texture.
     */
    void processFrame(
            int viewTextureId,
            int cameraWidth,
            int cameraHeight,
            byte[] frame,
            int targetWidth,
            int targetHeight
    ) {

        Bitmap frameBitmap = BitmapManager.getInstance().yuvToBitmap(frame, cameraWidth, cameraHeight);
        Bitmap scaledFrame = BitmapManager.getInstance().scaleBitmap(frameBitmap, targetWidth, targetHeight);
        frame = BitmapManager.getInstance().bitmapToBytes(scaledFrame, targetWidth, targetHeight);
        // Recycled only after bitmapToBytes has copied its pixels. frameBitmap is not recycled
        // because it is BitmapManager's reused cached bitmap.
        scaledFrame.recycle();
        VoiceManager.ChangeTexture(
                viewTextureId,
                targetWidth,
                targetHeight,
                frame,
                1);

    }


    /**
     * Expects previewWidth*previewHeight*3/2 bytes. For 640x480, the Y plane is 307200 bytes, and
     * the U and V blocks of 76800 bytes each become alternating pairs starting at offset 307200.
     */
    public void setFrameData(byte[] data) {
        byte[] interleavedData = new byte[data.length];
        BitmapManager.planarToInterleaved(data, interleavedData, previewWidth, previewHeight);
        frameData = interleavedData;
    }


    /**
     * Creates the SDK core and the offscreen effect player.
     */

    public void init(Context context) {
        this.context = context;

        try {
            // The saved preview size must be loaded before the player configuration and the
            // offscreen size are built from it.
            previewWidth=loadWidth();
            previewHeight=loadHeight();
            FenriroSdkManager.initialize(context, "YOUR_FENRIRO_CLIENT_TOKEN");
            effectPlayer =
                    Objects.requireNonNull(EffectPlayer.create(
                            new EffectPlayerConfiguration(
                                    previewWidth,
                                    previewHeight,
                                    NnMode.ENABLE,
                                    FaceSearchMode.GOOD,
                                    false,
                                    false
                            )));
            buffersQueue=new BuffersQueue();
            offscreenPlayer = new OffscreenEffectPlayer(
                    context,
                    effectPlayer,
                    new Size(previewWidth, previewHeight),
                    OffscreenSimpleConfig.newBuilder(buffersQueue).build()
            );
            // The effect needs the player, and restoreAll needs the loaded effect, so this order
            // is fixed. Any exception is only logged, which leaves later fields unset.
            AppEffectManager.initEffect(effectPlayer, this.context);
            AppEffectManager.restoreAll(true);
            createOrientation(0);
            startOrientationListener();

        } catch (Exception e) {
            Log.e(TAG,"init:"+e);
        }
    }
    private OrientationEventListener orientationListener;


    public void startOrientationListener(){
        if(orientationListener==null){
            orientationListener =new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    int previousRotation=rotation;
                    // The sensor reports degrees, or -1 when flat; -1 falls to the portrait
                    // branch. Device 270 maps to rotation 90 and device 90 maps to 270. Readings
                    // in the gaps between bands, such as 125 to 144, leave rotation unchanged.
                    if ((orientation >= 35) && (325 > orientation)) {
                        if (235 <= orientation && 305 > orientation) {
                            // orientation = 270
                            if (rotation != ROTATION_90) {
                                rotation = ROTATION_90;
                            }
                        } else if (145 <= orientation && 215 > orientation) {
                            // orientation = 180
                            if (rotation != ROTATION_180) {
                                rotation = ROTATION_180;
                            }
                        } else if (55 <= orientation && 125 > orientation) {
                            // orientation = 90
                            if (rotation != ROTATION_270) {
                                rotation = ROTATION_270;
                            }
                        }
                    } else {
                        // Portrait
                        if (rotation != ROTATION_0) {
                            rotation = ROTATION_0;
                        }
                    }
                    // Orientation is rebuilt only when the band actually changes.
                    if(previousRotation!=rotation){
                        createOrientation(rotation);
                    }
                }
            };
        }
        // The listener is created once, but enable runs on every call.
        orientationListener.enable();
    }

    public void setCameraId(int id){
        cameraId=id;
        // Rebuilds orientation with the current rotation so the facing matches the new camera.
        createOrientation(rotation);
    }

    public void hookPreviewCallback(Camera camera){
        try {
            // On the activity named below, the real preview size is adopted and saved, so the next
            // init sizes the player to it.
            if(isVoipActivity()){
                Camera.Size size=camera.getParameters().getPreviewSize();
                int width=size.width;
                int height=size.height;
                if(width!=previewWidth||height!=previewHeight){
                    saveWidth(width);
                    saveHeight(height);
                    previewWidth=width;
                    previewHeight=height;
                }
            }
            Object callback= Reflect.on(camera).get("mPreviewCallback");
            // A callback that is already a Proxy is not wrapped again. The proxy captures the
            // preview size at wrap time. Reflection failures are only printed.
            if(callback!=null&&!(callback instanceof Proxy)){
                Object proxy=Proxy.newProxyInstance(callback.getClass().getClassLoader(), callback.getClass().getInterfaces(), new PreviewCallbackInvocation(callback,previewWidth,previewHeight));
                Reflect.on(camera).set("mPreviewCallback",proxy);
            }

        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }


    private int loadWidth(){
        // 640x480 is used until a preview size has been saved.
        return SharedPreferencesUtil.getInstance().getInt(widthKey,640);
    }

    private void saveWidth(int width){
        SharedPreferencesUtil.getInstance().putInt(widthKey,width);
    }

    private void saveHeight(int height) {
        SharedPreferencesUtil.getInstance().putInt(heightKey,height);
    }

    private int loadHeight(){
        return SharedPreferencesUtil.getInstance().getInt(heightKey,480);
    }

    private boolean isVoipActivity() {
        if(activity!=null) {
            return activity.getClass().getName().contains("com.whatsapp.voipcalling.VoipActivity");
        }
        return false;
    }


    public void bindTexture(SurfaceTexture surfaceTexture){
        currentTexture=surfaceTexture;
        if(textureIds.containsKey(surfaceTexture)){
            textureId=textureIds.get(surfaceTexture);
        }else{
            // An unregistered texture leaves textureId at -1.
            textureId=-1;
        }
    }

    public void registerTexture(SurfaceTexture texture,int textureId){
        textureIds.put(texture,textureId);
    }

    public void drawFrame(SurfaceTexture surfaceTexture){
        // Only the bound texture is drawn; frames for other textures are ignored.
        if(surfaceTexture!=currentTexture){
            return;
        }
        processFrame(
                textureId,
                previewWidth,
                previewHeight,
                frameData,
                alignTo16(TARGET_WIDTH),//target width
                alignTo16(TARGET_HEIGHT)//target height
        );
    }

    public void unregisterTexture(SurfaceTexture surfaceTexture){
        if(textureIds.containsKey(surfaceTexture)){
            textureIds.remove(surfaceTexture);
        }
    }
}
