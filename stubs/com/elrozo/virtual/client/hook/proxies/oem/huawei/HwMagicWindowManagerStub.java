package com.elrozo.virtual.client.hook.proxies.oem.huawei;

import com.elrozo.virtual.client.hook.base.BinderInvocationStub;

/**
 * Stand-in for the app-virtualization engine's hook of a Huawei system service (see README
 * "Stand-ins").
 */
public class HwMagicWindowManagerStub extends BinderInvocationStub {
}
