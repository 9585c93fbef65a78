// Stand-in for Google Play services, not the real library: only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    public static int initialize(Context context) {
        return 0;
    }
}
