// Stand-in for the StartApp SDK interstitial ad.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd
{
	private boolean ready;

	public StartAppAd(Context context)
	{
	}

	public void loadAd()
	{
		ready = StartAppSDK.appId != null && !StartAppSDK.appId.isEmpty();
	}

	public boolean isReady()
	{
		return ready;
	}

	/** Shows the ready ad, which this stand-in closes at once. */
	public void showAd()
	{
		if(!ready)
			return;
		Log.i("StartApp", "StartApp interstitial shown for app " + StartAppSDK.appId);
		ready = false;
	}
}
