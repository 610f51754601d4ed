/*
 * Robolectric calls reset after each test; this provider only runs ShadowNative.reset and shadows
 * nothing.
 */
package com.belritra.enginestandin;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * STAND-IN wiring: after each test Robolectric resets the shadow providers listed in
 * src/test/resources/META-INF/services/org.robolectric.internal.ShadowProvider, not the shadows
 * named in robolectric.properties. This provider runs the engine stand-in's resetter, so every test
 * starts behind its licence check. It provides no shadows.
 */
public class EngineStandInResetter implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowNative.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
