/*
 * Reuses the parent profile, passing null as its second constructor argument.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;

/**
 * Galaxy S7 active: tuned like the Galaxy S7.
 */
class GalaxyS7ActiveProfile extends GalaxyS7Profile {

    GalaxyS7ActiveProfile(Context context) {
        super(context, null);
    }
}
