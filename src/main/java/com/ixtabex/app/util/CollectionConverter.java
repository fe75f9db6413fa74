/*
 * Maps an iterable through a converter into a new list, dropping null items and null results.
 */
package com.ixtabex.app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CollectionConverter {

    /**
     * A null input or converter returns the shared immutable empty list, while other calls return
     * a new ArrayList. For example, items [a, null, b] where b converts to null give a one-element
     * list.
     */
    public static <T, G> List<G> convertAll(Iterable<T> input, Converter<T, G> converter) {
        if (input == null || converter == null) {
            return Collections.emptyList();
        }
        final List<G> result = new ArrayList<>();
        for (T item : input) {
            if (item != null) {
                final G converted = converter.convert(item);
                if (converted != null) {
                    result.add(converted);
                }
            }
        }
        return result;
    }

    public interface Converter<T, G> {
        G convert(T input);
    }
}
