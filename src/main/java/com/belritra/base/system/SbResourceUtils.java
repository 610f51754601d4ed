/*
 * A single resource lookup helper.
 */
package com.belritra.base.system;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the package of the hosting app.
 */
public class SbResourceUtils {

    public static int getResIdentifier(Context context, String name, String defType) {
        // Returns 0 when no resource of that name and type exists, as Resources.getIdentifier
        // does.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
