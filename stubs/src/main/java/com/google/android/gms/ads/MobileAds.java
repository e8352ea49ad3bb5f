// Stand-in for the Mobile Ads SDK class of this name: there is no ad server here, nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
