package com.elrozo.virtual.client.hook.proxies.oem.vivo;

import com.elrozo.virtual.client.hook.base.BinderInvocationStub;

/**
 * Stand-in for the app-virtualization engine's hook of a vivo system service (see README
 * "Stand-ins").
 */
public class PopupCameraManagerStub extends BinderInvocationStub {
}
