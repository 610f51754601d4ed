/*
 * Reuses GalaxyS7Profile's camera setup and differs only in which exact model skips the initial
 * focus.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.os.Build;

public class GalaxyS6EdgeProfile extends GalaxyS7Profile {

    GalaxyS6EdgeProfile(Context context) {
        super(context, null);
    }

    @Override
    public boolean isInitialFocusRequired() {
        return !Build.MODEL.equals("SM-G925F");
    }

}
