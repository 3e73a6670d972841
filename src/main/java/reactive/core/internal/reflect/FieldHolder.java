/*
 * Wraps a reflective Field, rejecting null in the constructor so that getName can always delegate
 * to the field.
 */
package reactive.core.internal.reflect;

import java.util.Objects;

import java.lang.reflect.Field;

/**
 * A simple wrapper for a Field
 */
public class FieldHolder {
    private final Field field;

    public FieldHolder(Field field) {
        Objects.requireNonNull(field);
        this.field = field;
    }

    public String getName() {
        return field.getName();
    }
}
