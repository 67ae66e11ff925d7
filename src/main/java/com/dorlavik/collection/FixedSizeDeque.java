package com.dorlavik.collection;

import java.util.Deque;
import java.util.LinkedList;

/**
 * Newest first, no entry twice, and at most maxSize entries.
 */
public class FixedSizeDeque<T> {
    protected final Deque<T> qeque = new LinkedList<>();
    private final int maxSize;

    public FixedSizeDeque(int maxSize) {
        this.maxSize = maxSize;
    }

    public void add(T item) {
        qeque.remove(item);
        qeque.addFirst(item);
        while (qeque.size() > maxSize) {
            qeque.removeLast();
        }
    }
}
