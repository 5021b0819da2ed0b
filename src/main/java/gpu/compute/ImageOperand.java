/*
 * Presents a TextureOperand as an image operand with its own width, height, channels and a stored
 * offset, and creates no GL object. Reads and writes pass this object to TextureTransfer, and
 * binding attaches the underlying texture array as a layered image. release does nothing because
 * the TextureOperand owns and deletes the texture.
 */
package gpu.compute;

import android.opengl.GLES31;

import androidx.annotation.NonNull;

import gpu.TextureTransfer;

public class ImageOperand  implements Operand {
    private final TextureOperand texture;
    private final int offset;
    private final int width;
    private final int height;
    private final int channels;

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public float[] readFloats() {
        return TextureTransfer.getFloatsFromTexture(this);
    }

    /**
     * sizes uses the same layout as the other operands: [1] channels, [2] height, [3] width.
     */
    public ImageOperand(@NonNull TextureOperand memoryBuffer, int[] sizes, int offset) {
        this.width = sizes[3];
        this.height = sizes[2];
        this.channels = sizes[1];
        this.texture = memoryBuffer;
        this.offset = offset;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getFloatSizeBytes() {
        return texture.getFloatSizeBytes();
    }

    @Override
    public void writeFloats(@NonNull float[] values) {
        TextureTransfer.setFloatsToTexture(this, values);
    }

    @Override
    public void bindToIndex(int location, int access) {
        // Binds level 0 with layered true, so every channel layer is visible. The format argument
        // is the texture's getFloatSizeBytes value, which TextureOperand returns as its internal
        // format constant.
        GLES31.glBindImageTexture(location,
                texture.getId(),     //texture id
                0,      // level
                true,     // layered
                0,      // layer
                access,
                texture.getFloatSizeBytes());
    }

    @Override
    public int getBufferSizeBytes() {
        // Counts 4 bytes per value whatever the texture format, e.g. 3 channels of 8 × 8 give 768
        // bytes.
        return channels * height * width * 4  ;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getId() {
        return texture.getId();
    }

    @Override
    public void release() {
        // the texture is released by its owner
    }
}
