/*
 * Keeps one value under the object's lock and tells observers about each real change: set compares
 * with equals, so an equal value, or null over null, notifies no one. Observers run on the setting
 * thread after the lock is released, and the copy-on-write list lets them be added or removed in
 * the meantime.
 */
package com.belritra.base.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds a value and tells its observers when it changes. An observer added later is told the
 * current value at once (old and new value alike), so it starts from the actual state.
 */
public class ObservableValue<T> {
    private T mValue;
    private final List<Observer<T>> mObservers = new CopyOnWriteArrayList<>();

    public ObservableValue(T value) {
        mValue = value;
    }

    public synchronized T get() {
        return mValue;
    }

    public void set(T value) {
        T oldValue;
        synchronized (this) {
            oldValue = mValue;
            if (oldValue == null ? value == null : oldValue.equals(value)) {
                return;
            }
            mValue = value;
        }
        for (Observer<T> observer : mObservers) {
            observer.onChange(oldValue, value);
        }
    }

    public void addObserver(Observer<T> observer) {
        // A repeated add is ignored and gets no initial call.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
            T value = get();
            observer.onChange(value, value);
        }
    }

    public void removeObserver(Observer<T> observer) {
        mObservers.remove(observer);
    }
}
