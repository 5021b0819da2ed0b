/*
 * Wraps one field declared on a given class, looked up and made accessible once in the
 * constructor; if the lookup fails, get() returns null instead of throwing.
 */
package mirror;

import java.lang.reflect.Field;

/**
 * An instance field found by reflection.
 */
public class RefObject<T> {

    private Field field;

    public RefObject(Class<?> type, String name) {
        // A null type, as RefClass.load returns for a missing class, throws here and is caught.
        // getDeclaredField sees only the class's own fields, not inherited ones.
        try {
            field = type.getDeclaredField(name);
            field.setAccessible(true);
        } catch (Throwable e) {
            field = null;
        }
    }

    /**
     * Null when the field was not found.
     */
    @SuppressWarnings("unchecked")
    public T get(Object object) {
        if (field == null) {
            return null;
        }
        try {
            return (T) field.get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
