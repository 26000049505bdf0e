// Stand-in for the Google Mobile Ads SDK (AdMob) ad request.
package com.google.android.gms.ads;

public class AdRequest
{
	public static class Builder
	{
		/** The stand-in serves no live ads, so every device is treated as a test device. */
		public Builder addTestDevice(String deviceId)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
