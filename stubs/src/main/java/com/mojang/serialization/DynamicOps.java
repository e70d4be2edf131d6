// Stand-in for Mojang DataFixerUpper (not the real library): a format a codec reads and writes (simplified).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/** Simplified: maps use string keys; only what the component codec needs. */
public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createList(Stream<T> elements);

    T createMap(Map<String, T> entries);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map value, in order. */
    DataResult<Map<String, T>> getMap(T input);
}
