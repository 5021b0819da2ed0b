/*
 * A small fluent wrapper that finds a field by name on the wrapped object's class chain, makes it
 * accessible, and reads or writes it. Reflect.on(obj).set("a", 1).set("b", 2) chains, because set
 * returns the same wrapper.
 */
package com.elrozo.virtual.helper.utils;

import java.lang.reflect.Field;

/**
 * Reads and writes an object's fields by name, private ones and those of its superclasses too.
 * A field that is not there, or a value of the wrong type, throws ReflectException.
 */
public class Reflect {
    private final Object object;

    /**
     * Wrapping a null object fails later, in field, when getClass is called.
     */
    private Reflect(Object object) {
        this.object = object;
    }

    public static Reflect on(Object object) {
        return new Reflect(object);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        try {
            // The unchecked cast is not checked here, so asking for the wrong T shows up as a
            // ClassCastException at the caller's assignment, not as a ReflectException.
            return (T) field(name).get(object);
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    public Reflect set(String name, Object value) {
        try {
            field(name).set(object, value);
            return this;
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new ReflectException(e);
        }
    }

    private Field field(String name) {
        // The walk goes from the runtime class up to Object. The first class that declares the
        // name wins, so a subclass field hides a superclass field of the same name.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // Needed to reach private and package-private fields of any class in the chain.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        // Reached only when no class up to Object declares the name.
        throw new ReflectException(new NoSuchFieldException(name));
    }

    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
