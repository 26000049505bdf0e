// Stand-in for the Facebook Audience Network interstitial Activity.
package com.facebook.ads;

import android.app.Activity;

public class InterstitialAdActivity extends Activity
{
	public enum e_2
	{
		DISPLAY
	}
}
