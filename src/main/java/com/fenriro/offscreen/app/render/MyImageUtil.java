/*
 * Converts pixel data between RGBA byte arrays, the YUV planes of an android.media.Image, and
 * packed NV21, planar and doubled semi-planar byte arrays, and turns NV21 bytes into a Bitmap.
 * Every RGBA-to-YUV method repeats the same integer colour formula and clamping, using correct to
 * turn signed bytes into 0–255 values first. rgba2ImageYUV inspects the target Image's row and
 * pixel strides and dispatches to one of four writers. Each writer builds the YUV bytes in arrays
 * and then copies them into the plane buffers. In the other direction, YUV_420_888toNV21 relies on
 * getBufferWithoutPadding to drop row padding before packing the planes into one array.
 */
package com.fenriro.offscreen.app.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MyImageUtil {

    /**
     * Packs the Y plane, then plane 2 read as width bytes per row for height/2 rows; e.g. for
     * 640x480 with padded rows the array is 460800 bytes, Y fills 0–307199, plane 2 fills the
     * rest, and index 460799 comes from plane 1.
     */
    public static byte[] YUV_420_888toNV21(Image imageData) {
        int w = imageData.getWidth();
        int h = imageData.getHeight();

        ByteBuffer Y = getBufferWithoutPadding(imageData.getPlanes()[0].getBuffer(), imageData.getWidth(), imageData.getPlanes()[0].getRowStride(), imageData.getHeight(), false);
        ByteBuffer V = getBufferWithoutPadding(imageData.getPlanes()[2].getBuffer(), imageData.getWidth(), imageData.getPlanes()[2].getRowStride(), imageData.getHeight() / 2, true);

        // Sizes come from remaining(), so when a plane needs no repacking its whole buffer from
        // the current position is copied, and get throws IndexOutOfBoundsException if that exceeds
        // the space left in nv21.
        int ySize = Y.remaining();
        int vSize = V.remaining();

        // The V plane holds one byte less than the interleaved chroma data needs,
        // so the last byte is taken from the end of the U plane.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Y.get(nv21, 0, ySize);
        V.get(nv21, ySize, vSize);

        // Absolute read of the last byte of plane 1's buffer; it leaves that buffer's position
        // unchanged.
        ByteBuffer U = imageData.getPlanes()[1].getBuffer();
        nv21[w * h * 3 / 2 - 1] = U.get(U.capacity() - 1);

        return nv21;
    }

    /**
     * Maps a signed byte value back to 0–255, e.g. (byte)0xFF read as -1 becomes 255, while 0–127
     * pass through unchanged.
     */
    public static int correct(int a){
        return a < 0 ? a+256: a;
    }

    /**
     * Copies the first width bytes of each of height rows spaced rowStride apart into a packed
     * buffer positioned at 0; when width equals rowStride the input buffer itself is returned, not
     * a copy. The reads move the input buffer's position. With hackNeeded the last row copies
     * width-1 bytes, yet the result still spans width*height bytes ending in a zero; e.g. width 4,
     * stride 8, height 2 reads bytes 0–3 and 8–10 into an 8-byte result.
     */
    public static ByteBuffer getBufferWithoutPadding(ByteBuffer buffer, int width, int rowStride, int height, boolean hackNeeded) {
        if (width == rowStride) {
            return buffer;
        }

        byte[] byteArray = new byte[width * height];

        int rowBegin = 0;
        int outPointer = 0;
        for (int i = 0; i < height; i++) {


            // Absolute row start, so the rowStride-width padding bytes after each row are skipped.
            buffer.position(rowBegin);

            // Shrinking width here only affects the final iteration, as the loop ends right after.
            if (hackNeeded && i == height - 1) {
                width = width - 1;
            }
            buffer.get(byteArray, outPointer, width);
            outPointer += width;
            rowBegin += rowStride;
        }

        // put leaves the position at the end; flip resets it to 0 with limit at the length so
        // callers see all width*height bytes through remaining().
        ByteBuffer result = ByteBuffer.allocate(byteArray.length);
        result.put(byteArray);
        result.flip();

        return result;
    }

    // Converts the RGBA8888 source array into YUV420 data and
    // copies the YUV values to the Image's corresponding
    // layers, respecting the RowStride
    public static void rgba2ImageYUV(byte[] pixelsRGBA, Image image) {
        Image.Plane[] planes = image.getPlanes();
        // Planar layouts give U its own row stride with one byte per sample; e.g. Y stride 640
        // with U stride 320 and pixel stride 1 counts as planar, while 640/640 with pixel stride 2
        // goes to the NV12 writers.
        boolean imageIsYuv420Planar = planes[0].getRowStride() != planes[1].getRowStride() && planes[1].getPixelStride() == 1;

        if (image.getWidth() == planes[0].getRowStride()) {
            if (imageIsYuv420Planar) {
                rgba2ImageYUV420PlanarAndRowEqualsWidth(pixelsRGBA, image.getWidth(), image.getHeight(), image);
            } else {
                rgba2ImageYUVAndRowEqualsWidth(pixelsRGBA, image.getWidth(), image.getHeight(), image);
            }
        } else {
            if (imageIsYuv420Planar) {
                rgba2ImageYUV420PlanarAndRowNotEqualsWidth(pixelsRGBA, image.getWidth(), image.getHeight(), image);
            } else {
                rgba2ImageYUVAndRowNotEqualsWidth(pixelsRGBA, image.getWidth(), image.getHeight(), image);
            }
        }
    }

    // Converts RGBA888 source array into an YUV array in planar YUV420 format,
    // and copies it to the buffer corresponding to Image's
    // plane layers, with RowStride equal to width
    public static void rgba2ImageYUV420PlanarAndRowEqualsWidth(byte[] pixelsRGBA, int width, int height, Image image) {
        // Holds w*h luma bytes, then a quarter-size U block at w*h and a quarter-size V block at
        // w*h*5/4; e.g. 4x2 gives 12 bytes with U at 8 and V at 10.
        byte[] yuv = new byte[width * height * 3 / 2];
        int y_index = 0;
        int uv_index = width * height;
        int r, g, b, y, u, v;
        int index = 0;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // Reads source row height-1-j, so the output is flipped vertically: the last RGBA
                // row becomes YUV row 0. Only three of each pixel's four bytes are read.
                index = ((height - 1 - j) * width + i) * 4;
                r = correct(pixelsRGBA[index++]);
                g = correct(pixelsRGBA[index++]);
                b = correct(pixelsRGBA[index++]);
                // Integer BT.601 limited-range conversion; the added 128 rounds before the shift,
                // and because + binds tighter than >>, the V line shifts the whole sum too. White
                // (255,255,255) gives y = ((56100+128)>>8)+16 = 235 and u = v = 128; black gives y
                // = 16, u = v = 128.
                y = (ColorMath.multiplyAdd(b, 25, g * 129 + r * 66, 128) >> 8) + 16;
                u = (ColorMath.multiplyAdd(b, 112, r * -38 - g * 74, 128) >> 8) + 128;
                v = (r * 112 - g * 94 - b * 18 + 128 >> 8) + 128;

                // Clamps Y to 16–255 and chroma to 0–255 before the byte cast, so out-of-range
                // sums never wrap.
                y = y < 16 ? 16 : (y > 255 ? 255 : y);
                u = u < 0 ? 0 : (u > 255 ? 255 : u);
                v = v < 0 ? 0 : (v > 255 ? 255 : v);

                yuv[y_index++] = (byte) y;

                // Each 2x2 pixel block shares one chroma slot and every pixel of the block
                // overwrites it, so the bottom-right pixel's value is kept; e.g. with width 4,
                // pixels i=2..3, j=0..1 all map to slot 1.
                int local_u_i = (j >> 1) * width / 2 + (i >> 1);
                yuv[uv_index + local_u_i] = (byte) u;
                yuv[width * height * 5 / 4 + local_u_i] = (byte) v;
            }
        }

        Image.Plane[] planes = image.getPlanes();
        ByteBuffer bufferY = planes[0].getBuffer();
        // clear resets position to 0 and limit to capacity so put writes from the plane's start;
        // put throws BufferOverflowException if the plane holds fewer bytes than requested.
        bufferY.clear();
        bufferY.put(yuv, 0, width * height);

        ByteBuffer bufferU = planes[1].getBuffer();
        bufferU.clear();
        // The float products give w*h/4 bytes, e.g. 76800 for 640x480.
        bufferU.put(yuv, width * height, (int) (width * 1f * height * .25f));
        ByteBuffer bufferV = planes[2].getBuffer();
        bufferV.clear();
        bufferV.put(yuv, (int) (width * 1.25f * height), (int) (width * 1f * height * .25f));
    }

    // Converts RGBA888 source array into an YUV array in planar YUV420 format,
    // and copies it to the buffer corresponding to Image's
    // plane layers, with RowStride differing from width
    public static void rgba2ImageYUV420PlanarAndRowNotEqualsWidth(byte[] pixelsRGBA, int width, int height, Image image) {
        Image.Plane[] planes = image.getPlanes();
        // Full padded rows except the last, which has no trailing padding; e.g. width 600, stride
        // 640, height 480 gives 640*480-40 = 307160 bytes. Chroma sizes use height/2 rows of
        // width/2 samples.
        int ySize = planes[0].getRowStride() * height - (planes[0].getRowStride() - width);
        byte[] Y = new byte[ySize];
        int uSize = planes[1].getRowStride() * (height / 2) - (planes[1].getRowStride() - width / 2);
        byte[] U = new byte[uSize];
        int vSize = planes[2].getRowStride() * (height / 2) - (planes[2].getRowStride() - width / 2);
        byte[] V = new byte[vSize];

        int r, g, b, y, u, v;
        int index = 0;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                index = ((height - 1 - j) * width + i) * 4;
                r = correct(pixelsRGBA[index++]);
                g = correct(pixelsRGBA[index++]);
                b = correct(pixelsRGBA[index++]);
                y = (ColorMath.multiplyAdd(b, 25, g * 129 + r * 66, 128) >> 8) + 16;
                u = (ColorMath.multiplyAdd(b, 112, r * -38 - g * 74, 128) >> 8) + 128;
                v = (r * 112 - g * 94 - b * 18 + 128 >> 8) + 128;

                y = y < 16 ? 16 : (y > 255 ? 255 : y);
                u = u < 0 ? 0 : (u > 255 ? 255 : u);
                v = v < 0 ? 0 : (v > 255 ? 255 : v);

                // Each row starts at j*rowStride, leaving the padding bytes zero.
                Y[j * planes[0].getRowStride() + i] = (byte) y;

                // U and V offsets use their own plane's stride, since the two planes may differ.
                int local_u_i = (j >> 1) * planes[1].getRowStride() + (i >> 1);
                int local_v_i = (j >> 1) * planes[2].getRowStride() + (i >> 1);
                U[local_u_i] = (byte) u;
                V[local_v_i] = (byte) v;
            }
        }

        ByteBuffer bufferY = planes[0].getBuffer();
        bufferY.clear();
        bufferY.put(Y, 0, ySize);
        ByteBuffer bufferU = planes[1].getBuffer();
        bufferU.clear();
        bufferU.put(U, 0, uSize);
        ByteBuffer bufferV = planes[2].getBuffer();
        bufferV.clear();
        bufferV.put(V, 0, vSize);
    }

    // Converts RGBA888 source array into an YUV array in NV12 format,
// and copies it to the buffer corresponding to Image's
// plane layers, with RowStride equal to width
    public static void rgba2ImageYUVAndRowEqualsWidth(byte[] pixelsRGBA, int width, int height, Image image) {
        // Twice w*h bytes: Y, then U/V pairs at w*h, then the same chroma as V/U pairs at w*h*3/2;
        // plane 1 receives the U-first copy and plane 2 the V-first copy.
        byte[] yuv = new byte[width * height * 2];
        int y_index = 0;
        int uv_index = width * height;
        int r, g, b, y, u, v;
        int index = 0;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                index = ((height - 1 - j) * width + i) * 4;
                r = correct(pixelsRGBA[index++]);
                g = correct(pixelsRGBA[index++]);
                b = correct(pixelsRGBA[index++]);
                y = (ColorMath.multiplyAdd(b, 25, g * 129 + r * 66, 128) >> 8) + 16;
                u = (ColorMath.multiplyAdd(b, 112, r * -38 - g * 74, 128) >> 8) + 128;
                v = (r * 112 - g * 94 - b * 18 + 128 >> 8) + 128;

                y = y < 16 ? 16 : (y > 255 ? 255 : y);
                u = u < 0 ? 0 : (u > 255 ? 255 : u);
                v = v < 0 ? 0 : (v > 255 ? 255 : v);

                yuv[y_index++] = (byte) y;

                // Clearing the low bit maps pixels i and i+1 to the same even offset, and a chroma
                // row takes width bytes because width/2 samples use two bytes each; e.g. i=5, j=3
                // gives width+4.
                int local_u_i = (j>>1)*(width) + (i &~1);

                yuv[uv_index + local_u_i] = (byte) u;
                yuv[uv_index + local_u_i + 1] = (byte) v;
                yuv[width * height * 3/2 + local_u_i] = (byte) v;
                yuv[width * height * 3/2 + local_u_i + 1] = (byte) u;
            }
        }

        Image.Plane[] planes = image.getPlanes();
        ByteBuffer bufferY = planes[0].getBuffer();
        bufferY.clear();
        bufferY.put(yuv, 0, width * height);

        ByteBuffer bufferU = planes[1].getBuffer();
        bufferU.clear();
        // Copies w*h/2 - 1 bytes, one less than the interleaved block, e.g. 153599 for 640x480;
        // plane 2 gets the same count from the V-first block.
        bufferU.put(yuv, width*height, (int)(width*0.5f*height)-1);
        ByteBuffer bufferV = planes[2].getBuffer();
        bufferV.clear();
        bufferV.put(yuv, (int)(width*1.5*height), (int)(width*0.5f*height)-1);
    }

    // Converts RGBA888 source array into an YUV array in NV12 format,
// and copies it to the buffer corresponding to Image's
// plane layers, with RowStride differing from width
    public static void rgba2ImageYUVAndRowNotEqualsWidth(byte[] pixelsRGBA, int width, int height, Image image) {
        Image.Plane[] planes = image.getPlanes();
        // Rows are padded to each plane's stride except the last; chroma planes have height/2 rows
        // of width interleaved bytes.
        int ySize = planes[0].getRowStride() * height - (planes[0].getRowStride() - width);
        byte[] Y = new byte[ySize];
        int uSize = planes[1].getRowStride() * height / 2 - (planes[1].getRowStride() - width);
        byte[] U = new byte[uSize];
        int vSize = planes[2].getRowStride() * height / 2 - (planes[2].getRowStride() - width);
        byte[] V = new byte[vSize];

        int r, g, b, y, u, v;
        int index = 0;
        long timestamp = System.currentTimeMillis();
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                index = ((height - 1 - j) * width + i) * 4;
                r = correct(pixelsRGBA[index++]);
                g = correct(pixelsRGBA[index++]);
                b = correct(pixelsRGBA[index++]);
                y = (ColorMath.multiplyAdd(b, 25, g * 129 + r * 66, 128) >> 8) + 16;
                u = (ColorMath.multiplyAdd(b, 112, r * -38 - g * 74, 128) >> 8) + 128;
                v = (r * 112 - g * 94 - b * 18 + 128 >> 8) + 128;

                y = y < 16 ? 16 : (y > 255 ? 255 : y);
                u = u < 0 ? 0 : (u > 255 ? 255 : u);
                v = v < 0 ? 0 : (v > 255 ? 255 : v);

                Y[j * planes[0].getRowStride() + i] = (byte) y;

                // Same pairing as the packed writer, but rows advance by each plane's stride, so U
                // starts with a U byte and V with a V byte.
                int local_u_i = (j >> 1)*(planes[1].getRowStride()) + (i &~1);
                int local_v_i = (j >> 1)*(planes[2].getRowStride()) + (i &~1);
                U[local_u_i] = (byte) u;
                U[local_u_i + 1] = (byte) v;
                V[local_v_i] = (byte) v;
                V[local_v_i + 1] = (byte) u;


            }
        }

        ByteBuffer bufferY = planes[0].getBuffer();
        bufferY.clear();
        bufferY.put(Y, 0, ySize);
        ByteBuffer bufferU = planes[1].getBuffer();
        bufferU.clear();
        // Writes one byte less than each chroma array holds, leaving its final byte out of the
        // plane.
        bufferU.put(U, 0, uSize-1);
        ByteBuffer bufferV = planes[2].getBuffer();
        bufferV.clear();
        bufferV.put(V, 0, vSize-1);
    }


    /**
     * Returns the vertically flipped Y block followed by interleaved V/U pairs, w*h*3/2 bytes in
     * total, the layout yuv420spToBitmap reads.
     */
    public static byte[] rgba2Nv21(byte[] pixelsRGBA, int width, int height) {
        // Convert RGBA to NV21 format.
        byte[] yuv = new byte[width * height * 3 / 2];

        int y_index = 0;
        int uv_index = width * height;
        int index = 0;
        int r, g, b, y, u, v;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                index = ((height - 1 - j) * width + i) * 4;
                r = correct(pixelsRGBA[index++]);
                g = correct(pixelsRGBA[index++]);
                b = correct(pixelsRGBA[index++]);
                y = (ColorMath.multiplyAdd(b, 25, g * 129 + r * 66, 128) >> 8) + 16;
                u = (ColorMath.multiplyAdd(b, 112, r * -38 - g * 74, 128) >> 8) + 128;
                v = (r * 112 - g * 94 - b * 18 + 128 >> 8) + 128;

                y = y < 16 ? 16 : (y > 255 ? 255 : y);
                u = u < 0 ? 0 : (u > 255 ? 255 : u);
                v = v < 0 ? 0 : (v > 255 ? 255 : v);

                yuv[y_index++] = (byte) y;

                // V at the even offset and U after it, the reverse of the NV12 writers; one pair
                // per 2x2 block, last pixel wins.
                int local_u_i = (j >> 1)*(width) + (i &~1);
                yuv[uv_index + local_u_i] = (byte) v;
                yuv[uv_index + local_u_i + 1] = (byte) u;
            }
        }

        return yuv;
    }

    /**
     * Same flipped planar layout as the packed planar Image writer, but V fills the first quarter
     * block and U the second.
     */
    public static byte[] rgba2Yv12(byte[] pixelsRGBA, int width, int height) {
        // Convert RGBA to planar YUV420 with the V plane before the U plane.
        byte[] yuv = new byte[width * height * 3 / 2];
        int y_index = 0;
        int uv_index = width * height;
        int index = 0;
        int r, g, b, y, u, v;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                index = ((height - 1 - j) * width + i) * 4;
                r = correct(pixelsRGBA[index++]);
                g = correct(pixelsRGBA[index++]);
                b = correct(pixelsRGBA[index++]);
                y = (ColorMath.multiplyAdd(b, 25, g * 129 + r * 66, 128) >> 8) + 16;
                u = (ColorMath.multiplyAdd(b, 112, r * -38 - g * 74, 128) >> 8) + 128;
                v = (r * 112 - g * 94 - b * 18 + 128 >> 8) + 128;

                y = y < 16 ? 16 : (y > 255 ? 255 : y);
                u = u < 0 ? 0 : (u > 255 ? 255 : u);
                v = v < 0 ? 0 : (v > 255 ? 255 : v);

                yuv[y_index++] = (byte) y;

                int local_u_i = (j >> 1) * width / 2 + (i >> 1);
                yuv[uv_index + local_u_i] = (byte) v;
                yuv[width * height * 5 / 4 + local_u_i] = (byte) u;
            }
        }

        return yuv;
    }

    /**
     * Unlike the other converters, reads source row j directly, so the output is not flipped;
     * returns w*h*2 bytes with U/V pairs at w*h and V/U pairs at w*h*3/2.
     */
    public static byte[] rgba2yuv420(byte[] pixelsRGBA, int width, int height) {
        // Convert RGBA to YUV420 with interleaved U/V pairs followed by interleaved V/U pairs.
        byte[] yuv = new byte[width * height * 2];
        int y_index = 0;
        int uv_index = width * height;
        int index = 0;
        int r, g, b, y, u, v;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                index = (j * width + i) * 4;
                r = correct(pixelsRGBA[index++]);
                g = correct(pixelsRGBA[index++]);
                b = correct(pixelsRGBA[index++]);
                y = (ColorMath.multiplyAdd(b, 25, g * 129 + r * 66, 128) >> 8) + 16;
                u = (ColorMath.multiplyAdd(b, 112, r * -38 - g * 74, 128) >> 8) + 128;
                v = (r * 112 - g * 94 - b * 18 + 128 >> 8) + 128;

                y = y < 16 ? 16 : (y > 255 ? 255 : y);
                u = u < 0 ? 0 : (u > 255 ? 255 : u);
                v = v < 0 ? 0 : (v > 255 ? 255 : v);

                yuv[y_index++] = (byte) y;

                int local_u_i = (j >> 1)*(width) + (i &~1);

                yuv[uv_index + local_u_i] = (byte) u;
                yuv[uv_index + local_u_i + 1] = (byte) v;
                yuv[width * height * 3/2 + local_u_i] = (byte) v;
                yuv[width * height * 3/2 + local_u_i + 1] = (byte) u;
            }
        }

        return yuv;
    }

    /**
     * Treats data as NV21, which needs at least w*h*3/2 bytes, encodes the full frame to JPEG at
     * quality 100 in memory and decodes it back, so the result passes through lossy compression;
     * decodeByteArray returns null if decoding fails.
     */
    public static Bitmap yuv420spToBitmap(byte[] data, int width, int height) {
        ByteArrayOutputStream baOut = new ByteArrayOutputStream();

        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);

        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, baOut);

        byte[] array = baOut.toByteArray();

        Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);

        try {
            baOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
