package mirror.oem.huawei;

import mirror.RefClass;

/**
 * Reflection holder for a Huawei system service interface.
 */
public class IHwMagicWindow {

    /**
     * Null on a device without this service.
     */
    public static final Class<?> TYPE = RefClass.load("com.huawei.android.view.IHwMagicWindow");
}
