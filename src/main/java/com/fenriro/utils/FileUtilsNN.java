/*
 * Static helpers that read shader text and binary data from files named relative to
 * resourcesBasePath. Each reader handles failure its own way: readTextFile returns an empty string
 * and readLines returns the lines read so far. readShortBuffer and readFloatArray throw a
 * RuntimeException, which tryReadFloatArray turns into null. Binary files go through readAllBytes
 * and are decoded as little-endian.
 */
package com.fenriro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;
import java.util.List;

// класс для загрузки файлов с весами, и для считывания шейдеров
public final class FileUtilsNN {

	/**
	 * Every read resolves file names against this path, so set it through setResourcesBasePath
	 * or setContext (the app's external files folder) before any read.
	 */
	@SuppressLint("StaticFieldLeak")
	private static String resourcesBasePath;
	/**
	 * Sized in bytes at four per float, so the 10 MiB bound holds about 2.6 million floats across
	 * all entries.
	 */
	private static final LruCache<String, float[]> FLOAT_DATA_CACHE = new LruCache<String, float[]>(10 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, float[] value) {
			return value.length * 4;
		}
	};

	@Keep
	public static boolean isDebug = false;

	@NonNull
	public static String readTextFile(@NonNull String fileName) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(resourcesBasePath, fileName))));
			StringBuilder body = new StringBuilder();
			String nextLine;

			while ((nextLine = reader.readLine()) != null) {
				body.append(nextLine);
				// Every line, including the last, ends with "\r\n", whatever line endings the file
				// used.
				body.append("\r\n");
			}
			reader.close();
			return body.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@NonNull
	public static ShortBuffer readShortBuffer(@NonNull String fileName) {
		try {
			final byte[] byteArray = readAllBytes(new FileInputStream(new File(resourcesBasePath, fileName)));
			// asShortBuffer reads the bytes as 16-bit values, so a trailing odd byte is dropped.
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(byteArray.length);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			byteBuffer.put(byteArray);
			byteBuffer.rewind();
			return byteBuffer.asShortBuffer();
		} catch (Exception ex) {
			Log.e("DEV5", " ERROR !!! " + ex.getMessage());
			ex.printStackTrace();
			throw new RuntimeException("FLOAT Data reading error fileName = " + fileName);
		}
	}

	@NonNull
	public static List<String> readLines(@NonNull String fileName) {
		LinkedList<String> lines = new LinkedList<>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(resourcesBasePath, fileName))));
			String nextLine;

			// readLine strips line endings, so each entry holds bare text.
			while ((nextLine = reader.readLine()) != null) {
				lines.add(nextLine);
			}
			reader.close();
		} catch (Exception ignore) {
		}
		return lines;
	}

	public static byte[] readAllBytes(InputStream inputStream) throws IOException {
		final int bufLen = 1024 * 10;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[bufLen];
		int readLen;

		// Reads to the end of the stream in 10 KB chunks, then closes it.
		try (InputStream in = inputStream) {
			// read returns -1 at the end of the stream, which stops the loop.
			while ((readLen = in.read(buf, 0, bufLen)) > 0) {
				outputStream.write(buf, 0, readLen);
			}
		}

		return outputStream.toByteArray();
	}

	@NonNull
	public static float[] readFloatArray(@NonNull String fileName) {
		try {
			File file = new File(resourcesBasePath, fileName);
			final byte[] byteArray = readAllBytes(new FileInputStream(file));
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(byteArray.length);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			byteBuffer.put(byteArray);
			byteBuffer.rewind();
			FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();

			// Bytes past a multiple of four are ignored, so a 10-byte file gives 2 floats.
			float[] floatArray = new float[byteArray.length / 4];
			floatBuffer.get(floatArray);
			return floatArray;
		} catch (Exception ex) {
			throw new RuntimeException("FLOAT Data reading error fileName = " + fileName);
		}
	}

	private FileUtilsNN() {
		//no instance
	}

	@Nullable
	public static float[] tryReadFloatArray(@NonNull String fileName) {
		try {
			return readFloatArray(fileName);
		} catch (Exception ex) {
			return null;
		}
	}

	@Keep
	public static void setContext(@NonNull Context context) {
		File file = context.getExternalFilesDir(null);
		resourcesBasePath = file.getAbsolutePath();
	}

	@Keep
	public static void setResourcesBasePath(@NonNull String resourcesBasePath) {
		// Replaces whatever setContext stored; the later call of the two wins.
		FileUtilsNN.resourcesBasePath = resourcesBasePath;
	}
}
