package com.chad.tensuraquests.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads across modules we must not link against at compile time.
 *
 * Reflection resolves only when the module is actually present, and every
 * lookup here returns null (or an empty value) when it is absent or the call
 * fails.
 */
public final class QuestReflection {
    private QuestReflection() {}

    /** Calls a public method by name, matching the first arity and compatible kinds. */
    public static Object call(Object target, String name, Object... args) {
        if (target == null) return null;
        try {
            // Passing a Class targets its static methods, which are invoked with a null receiver.
            Class<?> type = target instanceof Class<?> ? (Class<?>) target : target.getClass();
            // getMethods includes inherited public methods in no set order. When several overloads
            // fit, whichever comes first is used.
            for (Method method : type.getMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
                if (!compatible(method.getParameterTypes(), args)) continue;
                return method.invoke(target instanceof Class<?> ? null : target, args);
            }
            return null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    private static boolean compatible(Class<?>[] parameters, Object[] arguments) {
        for (int i = 0; i < parameters.length; i++) {
            // A null argument is accepted for any parameter type.
            if (arguments[i] == null) continue;
            if (!wrap(parameters[i]).isInstance(arguments[i])) return false;
        }
        return true;
    }

    private static Class<?> wrap(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == double.class) return Double.class;
        if (primitive == float.class) return Float.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == long.class) return Long.class;
        if (primitive == char.class) return Character.class;
        if (primitive == short.class) return Short.class;
        if (primitive == byte.class) return Byte.class;
        return primitive;
    }

    private static final Map<String, Class<?>> TYPES = new HashMap<>();

    /** A class by name, or null when its module is absent. Memoised, including misses. */
    public static Class<?> type(String name) {
        // containsKey is checked because a cached miss is stored as null, which get alone cannot
        // tell apart from an unseen name.
        if (TYPES.containsKey(name)) return TYPES.get(name);
        try {
            Class<?> found = Class.forName(name);
            TYPES.put(name, found);
            return found;
        } catch (ClassNotFoundException | LinkageError e) {
            TYPES.put(name, null);
            return null;
        }
    }

    /** An instance field by name, searching up the class hierarchy. */
    public static Object field(Object target, String name) {
        if (target == null) return null;
        // The nearest declaration wins, so a subclass field hides a superclass field with the same
        // name.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (ReflectiveOperationException ignored) {
                // Walk further up.
            }
        }
        return null;
    }

    /** A private member function, which {@link #call} cannot see because it is not public. */
    public static Object invokePrivate(Object target, String name, Object... args) {
        if (target == null) return null;
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            // Methods are matched by name and arity only. If invoking fails, including when the
            // method itself throws, the next candidate is tried.
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
                try {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (ReflectiveOperationException ignored) {
                    // Try another overload.
                }
            }
        }
        return null;
    }

    /** The value as a collection, or an empty list when it is not one. */
    public static Collection<?> collection(Object value) {
        // The collection itself is returned, not a copy.
        return value instanceof Collection<?> list ? list : List.of();
    }

    public static double number(Object value) {
        // Null and non-numbers give 0.0.
        return value instanceof Number n ? n.doubleValue() : 0.0;
    }
}
