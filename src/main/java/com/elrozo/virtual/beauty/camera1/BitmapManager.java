package com.elrozo.virtual.beauty.camera1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BitmapManager {
    private static volatile BitmapManager instance=null;
    private RenderScript renderScript;
    private ScriptIntrinsicYuvToRGB yuvToRgb;
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private Bitmap cachedBitmap = null;
    private ByteBuffer pixelBuffer = null;
    private Type.Builder yuvTypeBuilder;
    private Type.Builder rgbaTypeBuilder;

    /**
     * Both layouts keep the Y plane of width*height bytes first. Here the chroma pairs are split
     * into a U block followed by a V block. For 4x4, area=16: the pairs at 16..23 go to U at 16..19
     * and V at 20..23. Both arrays need at least area*3/2 bytes, and an area not divisible by 4 drops
     * the remainder.
     */
    public  static void interleavedToPlanar(
            byte[] interleaved,
            byte[] planar,
            int canvasWidth,
            int canvasHeight
    ) {
        int area = canvasWidth * canvasHeight;
        int quarterArea = area / 4;
        int u = area;
        int v = u + quarterArea;

        System.arraycopy(interleaved, 0, planar, 0, area);

        for (int i = 0; i < quarterArea; ++i) {
            int index = area + (i * 2);

            planar[u + i] = interleaved[index];     // u
            planar[v + i] = interleaved[index + 1]; // v
        }
    }

    public  static void planarToInterleaved(
            byte[] planar,
            byte[] interleaved,
            int canvasWidth,
            int canvasHeight
    ) {
        int area = canvasWidth * canvasHeight;
        int quarterArea = area / 4;
        int u = area;
        int v = u + quarterArea;

        System.arraycopy(planar, 0, interleaved, 0, area);

        for (int i = 0; i < quarterArea; ++i) {
            int index = area + (i * 2);

            interleaved[index] = planar[u + i];     // u
            interleaved[index + 1] = planar[v + i]; // v

        }
    }


    public static BitmapManager getInstance() {
        if (instance == null) {
            synchronized (BitmapManager.class) {
                if (instance == null) {
                    // Uses BeautyManager's context, so BeautyManager.init must have set it first.
                    instance = new BitmapManager(BeautyManager.getInstance().context);
                }
            }
        }
        return instance;
    }

    public static final int GREEN_MASK=0xff00;

    private BitmapManager(Context context) {
        renderScript = RenderScript.create(context);
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }

    /**
     * The allocations are sized by the first call's yuv length and dimensions, and later calls
     * reuse them, so callers must pass the same sizes each time. Returns the same cached bitmap,
     * overwritten on every call, or null on any failure.
     */
    public Bitmap yuvToBitmap(byte[] yuv, int width, int height) {
        try{
            if (yuvTypeBuilder == null) {
                yuvTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(yuv.length);
                inputAllocation = Allocation.createTyped(renderScript, yuvTypeBuilder.create(), Allocation.USAGE_SCRIPT);
                rgbaTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript))
                        .setX(width)
                        .setY(height);
                outputAllocation = Allocation.createTyped(renderScript, rgbaTypeBuilder.create(), Allocation.USAGE_SCRIPT);
            }


            // Failures while rewinding are ignored; copying continues.
            try {
                ((Buffer)inputAllocation.getByteBuffer()).rewind();
                ((Buffer)outputAllocation.getByteBuffer()).rewind();
            } catch (Throwable e) {

            }

            inputAllocation.copyFrom(yuv);
            yuvToRgb.setInput(inputAllocation);
            yuvToRgb.forEach(outputAllocation);

            if (cachedBitmap == null) {
                cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            outputAllocation.copyTo(cachedBitmap);
            return cachedBitmap;
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return null;
    }

    public byte[] bitmapToBytes(Bitmap bitmap,int width,int height) {
        // Sized by the first bitmap. A 1920x1088 ARGB_8888 bitmap needs 1920*1088*4 = 8355840
        // bytes, and later bitmaps must not be larger. The returned array is shared and
        // overwritten on the next call.
        if (pixelBuffer == null) {
            pixelBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        }

        ((Buffer)pixelBuffer).rewind();
        bitmap.copyPixelsToBuffer(pixelBuffer);


        return pixelBuffer.array();
    }

    public Bitmap scaleBitmap(Bitmap bitmap,int targetWidth,int targetHeight)  {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // X and Y are scaled independently, so aspect is not kept: 640x480 to 1920x1088 scales by
        // 3.0 and about 2.27.
        matrix.postScale((float) targetWidth / bmpWidth, (float) targetHeight / bmpHeight);// 长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);

    }
}
