/*
 * A dynamic-proxy handler placed between the camera and a preview callback. It copies each
 * suitably sized frame into the process-wide BeautyManager, then sends every call, frame or not,
 * on to the wrapped callback.
 */
package com.elrozo.virtual.beauty.camera1;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stands in for a camera's preview callback: each preview frame goes to BeautyManager.setFrameData
 * first, then to the callback it wraps. A frame is handed on only when it holds a whole frame of the
 * preview size the callback was wrapped at, so that a frame of another size reaches the wrapped
 * callback alone.
 */
public class PreviewCallbackInvocation implements InvocationHandler {
    private final Object callback;
    private final int previewWidth;
    private final int previewHeight;

    public PreviewCallbackInvocation(Object callback, int previewWidth, int previewHeight) {
        this.callback = callback;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // A whole YUV 4:2:0 frame takes width*height*3/2 bytes. At 640x480 that is 460800, so a
        // shorter array is passed to the wrapped callback but never to BeautyManager.
        if ("onPreviewFrame".equals(method.getName()) && args != null && args[0] instanceof byte[]
                && ((byte[]) args[0]).length >= previewWidth * previewHeight * 3 / 2) {
            BeautyManager.getInstance().setFrameData((byte[]) args[0]);
        }
        try {
            // Every method reaches the wrapped callback, and onPreviewFrame gets there only after
            // BeautyManager has taken the frame.
            return method.invoke(callback, args);
        } catch (InvocationTargetException e) {
            // Rethrowing the cause lets the camera side see the callback's own exception, not the
            // reflection wrapper.
            throw e.getCause();
        }
    }
}
