// Stand-in for the Google Mobile Ads SDK (AdMob) interstitial ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd
{
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	/** Loads when the ad unit id is non-empty, else reports an invalid request (code 1). */
	public void loadAd(AdRequest request)
	{
		loaded = adUnitId != null && !adUnitId.isEmpty();
		if(!loaded)
			listener.onAdFailedToLoad(1);
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	/** Shows the loaded ad, which this stand-in closes at once. */
	public void show()
	{
		if(!loaded)
			return;
		Log.i("AdMob", "AdMob interstitial shown: " + adUnitId);
		loaded = false;
		listener.onAdClosed();
	}
}
