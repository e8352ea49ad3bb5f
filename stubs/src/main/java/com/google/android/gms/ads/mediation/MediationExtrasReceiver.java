// Stand-in for the Mobile Ads SDK interface of this name: marks adapters that take network extras.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
