/*
 * Throws null-related exceptions whose stack traces start outside this class. trimStackTrace finds
 * the last frame of the named class and drops it together with every frame above it; sanitize
 * applies it using this class's name. checkParameterNotNull reads a frame from the current
 * thread's stack to name the method in its message.
 */
package internal.exceptions;

import java.util.Arrays;
import java.util.List;

public class Exceptions {

    private Exceptions() {
    }

    private static <T extends Throwable> T sanitize(T throwable) {
        return trimStackTrace(throwable, Exceptions.class.getName());
    }

    // Removes all frames up to and including the last one of the given class.
    private static <T extends Throwable> T trimStackTrace(T throwable, String classNameToDrop) {
        StackTraceElement[] trace = throwable.getStackTrace();
        int size = trace.length;

        // With no match, lastMatch stays -1 and the whole trace is kept; frames [Exceptions,
        // Exceptions, Foo] give lastMatch 1 and leave only [Foo].
        int lastMatch = -1;
        for (int i = 0; i < size; i++) {
            if (classNameToDrop.equals(trace[i].getClassName())) {
                lastMatch = i;
            }
        }

        List<StackTraceElement> subList = Arrays.asList(trace).subList(lastMatch + 1, size);
        throwable.setStackTrace(subList.toArray(new StackTraceElement[subList.size()]));
        return throwable;
    }

    public static void throwNpe() {
        throw sanitize(new kotlin.KotlinNullPointerException());
    }

    public static void checkParameterNotNull(Object param, String paramName) {
        if (param == null) {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            String className = caller.getClassName();
            String methodName = caller.getMethodName();
            throw sanitize(new IllegalArgumentException("Parameter specified as non-null is null: method " + className + "." + methodName + ", parameter " + paramName));
        }
    }
}
