// Stand-in for the Google Mobile Ads SDK (AdMob) mediation network extras marker.
package com.google.android.gms.ads.mediation;

public interface NetworkExtras
{
}
