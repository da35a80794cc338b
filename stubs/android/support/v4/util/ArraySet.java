// Stand-in for the support library's ArraySet: a small Set kept in an ArrayList (insertion order,
// linear look-ups), which suits the few entries it holds.
package android.support.v4.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

public class ArraySet<E> extends AbstractSet<E> {
    private final ArrayList<E> items = new ArrayList<>();

    public ArraySet() {
    }

    @Override
    public boolean add(E e) {
        if (items.contains(e))
            return false;
        return items.add(e);
    }

    @Override
    public boolean contains(Object o) {
        return items.contains(o);
    }

    @Override
    public boolean remove(Object o) {
        return items.remove(o);
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }

    @Override
    public int size() {
        return items.size();
    }
}
