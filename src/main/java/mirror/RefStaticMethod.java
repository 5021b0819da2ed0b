/*
 * Wraps one static method declared on a given class, looked up by name and exact parameter types
 * and made accessible once. call() invokes it with a null receiver and unchecked arguments, so
 * passing the wrong number or types of arguments fails only at call time.
 */
package mirror;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A static method found by reflection.
 */
public class RefStaticMethod<T> {

    private Method method;

    public RefStaticMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            // A null type from RefClass.load throws here and lands in the catch, leaving method
            // null.
            method = type.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
        } catch (Throwable e) {
            method = null;
        }
    }

    /**
     * Null when the method was not found; what the method throws is rethrown unchecked.
     */
    @SuppressWarnings("unchecked")
    public T call(Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return (T) method.invoke(null, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so the thrown exception carries the method's own
            // exception as its cause.
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
