/*
 * Receives the old and the new value; when it is registered with ObservableValue, both are the
 * current value.
 */
package com.belritra.base.util;

/**
 * Is told when an observed value changes.
 */
public interface Observer<T> {
    void onChange(T oldValue, T newValue);
}
