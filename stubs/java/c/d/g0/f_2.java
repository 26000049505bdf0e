// Stand-in for the Facebook Audience Network interstitial ad (obfuscated name).
package c.d.g0;

import android.content.Context;

import c.d.g0.k.d.r;
import c.d.g0.k.d.t;
import c.d.g0.k.l;

import java.util.UUID;

public class f_2 implements a_2
{
	private final Context context;
	private final String placementId;
	/** Listener. */
	public g f;
	/** Loaded and not yet shown. */
	public boolean d;
	/** Shown. */
	public boolean e;
	/** Display controller of the loaded ad. */
	public l c_4;

	public f_2(Context context, String placementId)
	{
		this.context = context;
		this.placementId = placementId;
	}

	/** Loads when the placement id is non-empty, else reports the error to the listener. */
	public void a()
	{
		if(placementId == null || placementId.isEmpty())
		{
			if(f != null)
				f.a(this, b_2.b);
			return;
		}
		t data = new t();
		data.h = UUID.randomUUID().toString();
		c_4 = new l();
		c_4.k_2 = new r(context, data);
		d = true;
		if(f != null)
			f.a(this);
	}
}
