/*
 * Debug helper that writes a processed frame as a JPEG named by frame number, rotation angle and
 * name. It reads from a copy of the buffer's view, so the caller's buffer position is left as it
 * was.
 */
package com.fenriro.sdk.offscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Saves frames as JPEG files under the app's "debug" files folder, named
 * "<frame>_<angle>_<name>", for the offscreen player's debug option.
 */
final class ImageDebugUtils {
    private static final String TAG = "ImageDebugUtils";

    private ImageDebugUtils() {
    }

    /**
     * format is PixelFormat.RGBA_8888 (top-down rows of stride pixels) or ImageFormat.YUV_420_888
     * in YUVConverterMod's layout with row stride stride. The buffer's position is left as it was.
     */
    static void saveImageDetailed(@NonNull Context context, int format, @NonNull ByteBuffer buffer,
                                  int width, int height, int stride, @NonNull String name,
                                  int frameNumber, @NonNull ImageOrientation orientation) {
        // Falls back to internal storage when external files are not available. mkdirs creates the
        // folder the first time.
        File dir = context.getExternalFilesDir("debug");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "debug");
        }
        dir.mkdirs();
        File file = new File(dir, frameNumber + "_" + orientation.getImageOrientationAngle() + "_" + name);
        ByteBuffer source = buffer.duplicate();
        // Reading starts from byte 0 whatever the caller's position is. The duplicate shares the
        // bytes but not the position.
        source.rewind();
        try (OutputStream out = new FileOutputStream(file)) {
            if (format == PixelFormat.RGBA_8888) {
                // The bitmap is stride pixels wide to match the row layout. It is then cropped to
                // width, which drops the padding columns.
                Bitmap rows = Bitmap.createBitmap(stride, height, Bitmap.Config.ARGB_8888);
                rows.copyPixelsFromBuffer(source);
                Bitmap.createBitmap(rows, 0, 0, width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else if (format == ImageFormat.YUV_420_888) {
                // The luma plane and the block of V,U pairs make an NV21 frame.
                int lumaSize = stride * height;
                byte[] nv21 = new byte[lumaSize * 3 / 2];
                source.get(nv21, 0, lumaSize);
                // Skips the U,V block, because NV21 wants the V,U order that the last block
                // already has.
                source.position(lumaSize * 3 / 2);
                source.get(nv21, lumaSize, lumaSize / 2);
                // Luma and chroma both use stride as row stride, because each chroma row holds
                // stride bytes of interleaved pairs.
                new YuvImage(nv21, ImageFormat.NV21, width, height, new int[]{stride, stride})
                        .compressToJpeg(new Rect(0, 0, width, height), 90, out);
            }
        } catch (IOException e) {
            // A failure is only logged, and the method returns normally; part of the file may
            // already be on disk.
            Log.e(TAG, "saveImageDetailed " + file, e);
        }
    }
}
