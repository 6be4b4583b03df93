package com.ucweb.union.ads.mediation.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A slot's cached ads, kept best first (AdAdapter.compareTo: higher priority, then earlier load).
 */
public final class CacheList<E> extends ArrayList<E> {
    @Override
    public final boolean add(E e) {
        boolean added = super.add(e);
        // The list is re-sorted after every add to keep it ordered. Elements must be Comparable,
        // or the sort throws ClassCastException.
        Collections.sort((List) this);
        return added;
    }
}
