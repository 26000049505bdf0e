// Stand-in for the StartApp SDK initialisation.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK
{
	static String appId;

	/** Keeps the app id; ads load only once it is non-empty. */
	public static void init(Context context, String appId, boolean returnAds)
	{
		StartAppSDK.appId = appId;
	}
}
