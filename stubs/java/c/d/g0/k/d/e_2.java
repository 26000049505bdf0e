// Stand-in for the Facebook Audience Network interstitial adapter listener (obfuscated name).
package c.d.g0.k.d;

import c.d.g0.b_2;

public interface e_2
{
	/** The adapter failed with the given error. */
	void a(r adapter, b_2 error);
}
