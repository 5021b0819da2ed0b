/*
 * Resolves classes by name with Class.forName and turns any failure, even a linkage error, into
 * null instead of throwing.
 */
package mirror;

/**
 * Loads a framework or vendor class by name for the reflection holders of this package.
 */
public class RefClass {

    /**
     * Null when this device has no class of that name.
     */
    public static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }
}
