// Stand-in for the language runtime's null and equality checks that the compiled widgets call.
package runtime;

public final class Checks {
    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter " + name + " must not be null");
        }
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * This throws IllegalStateException; the language runtime throws
     * UninitializedPropertyAccessException instead.
     */
    public static void throwUninitialized(String propertyName) {
        throw new IllegalStateException("Property " + propertyName + " has not been initialized");
    }
}
