package com.elrozo.virtual.client.core;

import com.elrozo.virtual.client.hook.base.BinderInvocationStub;

/**
 * Stand-in for the app-virtualization engine's hook manager (see README "Stand-ins"). An engine
 * would put each stub in place of its system service; this one registers it in
 * ServiceLocalManager under its class name.
 */
public final class InvocationStubManager {
    private static final InvocationStubManager INSTANCE = new InvocationStubManager();

    public static InvocationStubManager getInstance() {
        return INSTANCE;
    }

    public void addInjector(BinderInvocationStub stub) {
        ServiceLocalManager.addStub(stub.getClass().getName(), stub);
    }
}
