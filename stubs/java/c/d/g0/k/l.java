// Stand-in for the Facebook Audience Network ad display controller (obfuscated name).
package c.d.g0.k;

import android.view.View;

public class l
{
	public interface Adapter
	{
		c.d.g0.k.n.a_2 a();
	}

	public interface Listener
	{
		/** A banner view is ready. */
		void a(View view);

		/** A native ad is ready. */
		void b();
	}

	/** Adapter of the loaded ad. */
	public Adapter k_2;
	/** Started. */
	public boolean j;
	/** Banner view. */
	public View l_2;
	public Listener a_5;

	/** Starts banner refresh: the stand-in serves no banners, so there is none to schedule. */
	public void f()
	{
	}
}
