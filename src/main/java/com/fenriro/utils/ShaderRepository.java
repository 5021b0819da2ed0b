/*
 * Supplies shader source text, either read from files when FileUtilsNN.isDebug is set or looked up
 * in a static map of Base64 ciphertext keyed by the resource name's hashCode and decrypted with a
 * cipher built once in the static initializer. putShader fills the map and must run before any
 * lookup of that name, or the lookup throws. getShaderLines tries the file first in debug mode and
 * splits the decrypted text into lines, while getShaderSource prefers the map and falls back to
 * the file only in debug mode.
 */
package com.fenriro.utils;

import android.annotation.SuppressLint;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ShaderRepository {

    /**
     * Keyed by String.hashCode of the resource name, so two names with the same hash share one
     * entry.
     */
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, String> shaderSources = new HashMap<>();

    private static final byte[] keyBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Set up once for decryption and left null if setup fails, after which every decrypt call
     * throws.
     */
    private static Cipher cipher;
    private static final byte[] ivBytes = new byte[]{0x9, 0xA, 0xB, 0xC, 0xD, 0xE, 0xF, 0x10};
    private static final IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

    static {
        // Assembles the transformation name, used both as the key algorithm and for
        // Cipher.getInstance.
        String s = "";
        s += 'B';
        s += 'L';
        s += 'O';
        s += 'W';
        s += 'F';
        s += 'I';
        s += 'S';
        s += 'H';
        s += '/';
        s += 'C';
        s += 'B';
        s += 'C';
        s += '/';
        s += 'I';
        s += 'S';
        s += 'O';
        s += '1';
        s += '0';
        s += '1';
        s += '2';
        s += '6';
        s += 'P';
        s += 'a';
        s += 'd';
        s += 'd';
        s += 'i';
        s += 'n';
        s += 'g';
        try {
            SecretKeySpec k = new SecretKeySpec(keyBytes, s);
            cipher = Cipher.getInstance(s);
            // doFinal returns the cipher to this initialised state, so the one instance is reused
            // for every shader.
            cipher.init(Cipher.DECRYPT_MODE, k, ivSpec);
        }
        catch (Exception e) {
            e.printStackTrace();
            cipher = null;
        }

        try {
            String clazz = "";
            clazz += 'a';
            clazz += '.';
            clazz += 'a';
            // Loads and initialises the named class; a failure is only printed.
            Class.forName(clazz);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private static String decrypt(String a) {
        try {
            byte[] e = Base64.decode(a, Base64.NO_WRAP);
            // Any failure, whether bad Base64, a padding error or a null cipher, becomes the same
            // RuntimeException with no cause attached.
            e = cipher.doFinal(e);
            // Bytes are decoded with the platform default charset.
            return new String(e);
        } catch (Exception e) {
            throw new RuntimeException("Shader get Error");
        }
    }

    @NonNull
    public static List<String> getShaderLines(@NonNull String resId) {
        List<String> lines;
        // In debug mode a non-empty file wins, and an empty result falls through to the map.
        if (FileUtilsNN.isDebug) {
            lines = FileUtilsNN.readLines(resId);
            if (lines.size() > 0)
                return lines;
        }

        String encryptedSource = shaderSources.get(resId.hashCode());
        if( encryptedSource == null ) throw new RuntimeException("Unknown shader");
        String source = decrypt(encryptedSource);
        StringBuilder builder = new StringBuilder();
        lines = new LinkedList<>();

        // Splits on '\n' only, so a '\r' stays in its line and blank lines in between are kept,
        // but a trailing newline adds no empty last line; e.g. "a\n\nb\n" gives "a", "" and "b".
        for(int i = 0 ; i < source.length() ; ++i){
            char c = source.charAt(i);
            if( c != '\n' ){
                builder.append(c);
            }else{
                lines.add(builder.toString());
                builder.setLength(0);
            }
        }
        if (builder.length() > 0) {
            lines.add(builder.toString());
        }
        return lines;
    }

    public static void putShader(@NonNull Integer key, @NonNull String source) {
        shaderSources.put(key, source);
    }

    @NonNull
    public static String getShaderSource(String resId) {
        String shaderSource = shaderSources.get(resId.hashCode());
        // Here the map is checked first, the reverse of the order in getShaderLines.
        if(shaderSource == null) {
            if (FileUtilsNN.isDebug) {
                shaderSource = FileUtilsNN.readTextFile(resId);
            } else {
                throw new RuntimeException("Unknown shader");
            }
        } else {
            shaderSource = decrypt(shaderSource);
        }
        return shaderSource;
    }
}
