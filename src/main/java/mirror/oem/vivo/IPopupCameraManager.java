package mirror.oem.vivo;

import mirror.RefClass;

/**
 * Reflection holder for a vivo system service interface.
 */
public class IPopupCameraManager {

    /**
     * Null on a device without this service.
     */
    public static final Class<?> TYPE = RefClass.load("vivo.app.popupcamera.IPopupCameraManager");
}
