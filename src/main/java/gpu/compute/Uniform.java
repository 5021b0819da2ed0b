/*
 * A named shader constant that writes itself into GLSL source text, either as a const declaration
 * or as an int member line, and can put its int value into an IntBuffer.
 */
package gpu.compute;

import androidx.annotation.NonNull;

import java.nio.IntBuffer;
import java.util.Locale;

public class Uniform {
    private final String name;
    private final boolean isFloat;
    private final int intValue;
    private final float floatValue;

    private Uniform(@NonNull String name, boolean isFloat, float floatValue, int intValue) {
        this.name = name;
        this.isFloat = isFloat;
        this.intValue = intValue;
        this.floatValue = floatValue;
    }

    public static Uniform ofInt(@NonNull String name, int placeSizes) {
        return new Uniform(name, false, 0, placeSizes);
    }

    public void appendDeclaration(@NonNull StringBuilder out) {
        if (isFloat) {
            // Locale.ENGLISH keeps a '.' decimal point whatever the device locale, so 0.5 prints
            // as 0.500000.
            final String value = String.format(Locale.ENGLISH, "%f", floatValue);
            out.append("const float ");
            out.append(name);
            out.append(" = ");
            out.append(value);
        } else {
            out.append("const int ");
            out.append(name);
            out.append(" = ");
            out.append(intValue);
        }
        out.append(";\n");
    }

    public void appendUniformDeclaration(@NonNull StringBuilder out, final int index) {
        if (isFloat) {
            // Only ints can be declared this way; name n at index 2 produces "int  n;   //2".
            throw new RuntimeException("NO floats in Uniforms");
        } else {
            out.append("int  ");
            out.append(name);
            out.append(";   //");
            out.append(index);
            out.append("\n");
        }
    }

    public void putInto(IntBuffer buffer) {
        // Writes at the buffer's current position and advances it by one, so the call order sets
        // each value's slot.
        buffer.put(intValue);
    }

    public boolean isInt() {
        return !isFloat;
    }

    public boolean isFloat() {
        return isFloat;
    }
}
