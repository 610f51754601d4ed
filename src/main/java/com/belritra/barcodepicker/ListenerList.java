/*
 * A list that holds listeners through weak references, so an entry stops counting once its
 * listener is garbage collected. Every method synchronizes on the list object. Readers never see
 * the references themselves, only a fresh list of the listeners still alive.
 */
package com.belritra.barcodepicker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listeners held weakly, so a registered listener does not keep its picker alive. Null and
 * listeners already in the list are not added twice; removal compares with equals().
 */
public class ListenerList<T> {
    private final List<WeakReference<T>> mListeners = new ArrayList<WeakReference<T>>();

    public synchronized void add(T listener) {
        // The duplicate test uses contains, and so equals, over live entries only. A reference
        // whose listener was collected stays in the list until remove runs.
        if (listener != null && !getNonNullList().contains(listener)) {
            mListeners.add(new WeakReference<T>(listener));
        }
    }

    public synchronized void remove(T listener) {
        for (Iterator<WeakReference<T>> it = mListeners.iterator(); it.hasNext(); ) {
            T item = it.next().get();
            // Also drops references whose listener was collected, so every remove call prunes the
            // list; remove(null) only prunes.
            if (item == null || item.equals(listener)) {
                it.remove();
            }
        }
    }

    public synchronized void clear() {
        mListeners.clear();
    }

    public synchronized boolean isEmpty() {
        // Counts only live listeners, so a list that holds nothing but collected references
        // reports empty.
        return getNonNullList().isEmpty();
    }

    /**
     * A copy of the live listeners, so they may change the list while it is iterated.
     */
    public synchronized List<T> getNonNullList() {
        List<T> result = new ArrayList<T>();
        for (WeakReference<T> reference : mListeners) {
            T item = reference.get();
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }
}
