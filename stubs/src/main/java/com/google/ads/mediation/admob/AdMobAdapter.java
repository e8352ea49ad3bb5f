// Stand-in for the Mobile Ads SDK class of this name: only names the AdMob network for its extras.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class AdMobAdapter implements MediationExtrasReceiver {
}
