// Stand-in for the Facebook Audience Network interstitial adapter (obfuscated name).
package c.d.g0.k.d;

import android.content.Context;

import c.d.g0.k.l;
import c.d.g0.k.n.a_2;

public class r implements l.Adapter
{
	/** Unique interstitial id. */
	public String a;
	public Context b;
	/** Tablet. */
	public boolean c_4;
	/** Ad height and width. */
	public int d;
	public int e;
	/** Use the native close button. */
	public boolean f;
	public e_2 h;
	/** Ready to show. */
	public boolean i;
	public t j;

	/** A ready adapter for the loaded data. */
	public r(Context context, t data)
	{
		b = context;
		j = data;
		i = true;
	}

	@Override
	public a_2 a()
	{
		return a_2.INTERSTITIAL;
	}
}
