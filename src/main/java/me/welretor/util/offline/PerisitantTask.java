/*
 * A minimal queue contract: count, add, look at the next item without removing it, and remove it.
 */
package me.welretor.util.offline;

public interface PerisitantTask<T> {
    int size();
    void add(T badge);
    T peek();
    void remove(T badge);
}
