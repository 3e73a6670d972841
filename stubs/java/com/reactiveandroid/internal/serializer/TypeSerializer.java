// Small working replacement of ReActiveAndroid (com.reactiveandroid), which Maven Central does not serve.
package com.reactiveandroid.internal.serializer;

/**
 * Converts a field type that has no column type of its own to one that has (String, Long, Double, byte[] ...).
 */
public abstract class TypeSerializer<DeserializedType, SerializedType> {
    public abstract SerializedType serialize(DeserializedType data);

    public abstract DeserializedType deserialize(SerializedType serialized);
}
