/*
 * Stand-in for Google Play services' MapsInitializer: the real maps library needs Play services on a
 * device, Robolectric has none, and the served maps need androidx, which does not mix with support 28.
 * The stand-in map needs no set-up, so initialize reports success.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns ConnectionResult.SUCCESS (0). */
    public static synchronized int initialize(Context context) {
        // Ignores the context; the real call loads the maps code before answering.
        return 0;
    }
}
