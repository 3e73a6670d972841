package reactive.core.internal.util;

import java.util.function.Function;

/**
 * Static helpers for argument checks. requireNonNull returns its argument, so the check can sit
 * inside an assignment or a return.
 */
public final class ObjectHelper {

    static {
        new NoOpFunction();
    }

    /**
     * Check if the object is not null and return it or throw
     * a NullPointerException.
     * @param <T> the object type
     * @param object the object to check
     * @param message the message for the NullPointerException
     * @return the object
     * @throws NullPointerException if {@code object} is null
     */
    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    /**
     * A function that returns its input.
     */
    static final class NoOpFunction implements Function<Object, Object> {
        NoOpFunction() {
        }

        public Object apply(Object v) {
            return v;
        }
    }
}
