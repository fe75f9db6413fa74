/*
 * Chains two iterators lazily, reading the second only after the first reports no more elements.
 */
package com.ixtabex.app.util;

import java.util.Iterator;

public final class IteratorConcat {

    public static <T> Iterator<T> concat(Iterator<T> first, Iterator<T> last) {
        return new ConcatIterator<>(first, last);
    }

    private static class ConcatIterator<E> implements Iterator<E> {
        private final Iterator<E> first;
        private final Iterator<E> second;

        ConcatIterator(Iterator<E> first, Iterator<E> second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean hasNext() {
            return first.hasNext() || second.hasNext();
        }

        @Override
        public E next() {
            // When both iterators are exhausted, the call falls through to second.next(), so
            // end-of-iteration behaviour is that of the second iterator.
            Iterator<E> iterator = first.hasNext() ? first : second;
            return iterator.next();
        }

        @Override
        public void remove() {
            // not supported
        }
    }
}
