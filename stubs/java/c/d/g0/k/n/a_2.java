// Stand-in for the Facebook Audience Network ad placement type (obfuscated name).
package c.d.g0.k.n;

public enum a_2
{
	INTERSTITIAL,
	BANNER,
	NATIVE
}
