/*
 * Registers vendor-specific service stubs with an InvocationStubManager. Each stub is added only
 * when its mirror class reports a non-null TYPE, so a device without that interface gets no
 * injector for it. injectAll is the public entry, and it does nothing but forward to the private
 * helper. Each call builds new stub objects and hands them to the manager.
 */
package com.elrozo.virtual.client.core;

import com.elrozo.virtual.client.hook.proxies.oem.huawei.HwMagicWindowManagerStub;
import com.elrozo.virtual.client.hook.proxies.oem.vivo.PhysicalFlingManagerStub;
import com.elrozo.virtual.client.hook.proxies.oem.vivo.PopupCameraManagerStub;
import com.elrozo.virtual.client.hook.proxies.oem.vivo.SuperResolutionManagerStub;
import com.elrozo.virtual.client.hook.proxies.oem.vivo.SystemDefenceManagerStub;
import com.elrozo.virtual.client.hook.proxies.oem.vivo.VivoPermissionServiceStub;

import mirror.oem.huawei.IHwMagicWindow;
import mirror.oem.vivo.IPhysicalFlingManagerStub;
import mirror.oem.vivo.IPopupCameraManager;
import mirror.oem.vivo.ISuperResolutionManager;
import mirror.oem.vivo.ISystemDefenceManager;
import mirror.oem.vivo.IVivoPermissonService;

public class OemInjectManager {

    private static void injectOemStubs(InvocationStubManager stubManager) {
        // The TYPE check runs before construction, so a stub object is only built when its mirror
        // type is present.
        if (IPhysicalFlingManagerStub.TYPE != null)
            stubManager.addInjector(new PhysicalFlingManagerStub());
        if (IPopupCameraManager.TYPE != null)
            stubManager.addInjector(new PopupCameraManagerStub());
        if (ISuperResolutionManager.TYPE != null)
            stubManager.addInjector(new SuperResolutionManagerStub());
        if (ISystemDefenceManager.TYPE != null)
            stubManager.addInjector(new SystemDefenceManagerStub());
        if (IVivoPermissonService.TYPE != null)
            stubManager.addInjector(new VivoPermissionServiceStub());
        if (IHwMagicWindow.TYPE != null)
            stubManager.addInjector(new HwMagicWindowManagerStub());
    }

    /**
     * Callers pass the manager that will own the added injectors.
     */
    public static void injectAll(InvocationStubManager stubManager) {
        injectOemStubs(stubManager);

    }

}
