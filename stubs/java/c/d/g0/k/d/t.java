// Stand-in for the Facebook Audience Network interstitial ad data (obfuscated name).
package c.d.g0.k.d;

public class t
{
	/** Markup. */
	public String a_5;
	/** Activation command. */
	public String b;
	/** Native impression report URL. */
	public String c_4;
	/** Request id. */
	public String h;
	/** Viewability check initial delay and interval, ms. */
	public int i;
	public int j;
}
