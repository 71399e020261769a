package se.valtatix.android.otg.shared.data;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the keys of a map by their values, highest first; keys with equal values are ordered by
 * key, so a TreeMap built with it keeps every key of the map.
 */
public class ValueComparator<K extends Comparable<K>, V extends Comparable<V>> implements Comparator<K> {

    private final Map<K, V> mBase;

    public ValueComparator(Map<K, V> base) {
        mBase = base;
    }

    @Override
    public int compare(K a, K b) {
        // b before a gives highest first: values 5 and 3 put 5's key first. A key missing from the
        // map throws NullPointerException.
        int result = mBase.get(b).compareTo(mBase.get(a));
        // Returning 0 on equal values would make a TreeMap treat the two keys as one and drop one
        // of them.
        return result != 0 ? result : a.compareTo(b);
    }
}
