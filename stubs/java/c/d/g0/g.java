// Stand-in for the Facebook Audience Network interstitial listener (obfuscated name).
package c.d.g0;

public interface g
{
	/** The ad loaded. */
	void a(a_2 ad);

	/** The ad failed with the given error. */
	void a(a_2 ad, b_2 error);

	void b(a_2 ad);

	void c(a_2 ad);
}
