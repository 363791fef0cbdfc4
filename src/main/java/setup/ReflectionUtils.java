package setup;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utilities for reflection.
 */
public final class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    /**
     * Returns a {@link Method} of the {@code clazz} class with {@code methodName} method name and
     * parameters of {@code classes}.
     */
    public static Method findMethod(
            final Class<?> clazz, final String methodName, final Class<?>... classes) {
        // A null class or an empty name returns null without any lookup.
        if (clazz == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        try {
            // getMethod finds only public methods, including inherited ones.
            return clazz.getMethod(methodName, classes);
        } catch (NoSuchMethodException | SecurityException e) {
            // Ignore return null.
        }
        return null;
    }

    /**
     * Invokes a {@link Method} on the object. Returns {@code defaultValue} if the invocation is
     * failed with an exception.
     */
    public static Object invokeOrDefault(
            final Object receiver, final Object defaultValue, final Method method, final Object... arguments) {
        // A null method, for example one that findMethod could not find, returns defaultValue.
        if (method == null) {
            return defaultValue;
        }
        try {
            // A static method may be called with a null receiver. Exceptions thrown by the method
            // itself arrive wrapped in InvocationTargetException, are logged, and give
            // defaultValue.
            return method.invoke(receiver, arguments);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "Exception in invoke", e);
        }
        return defaultValue;
    }
}
