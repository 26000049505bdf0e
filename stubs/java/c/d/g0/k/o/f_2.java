// Stand-in for the Facebook Audience Network markup helper (obfuscated name).
package c.d.g0.k.o;

public class f_2
{
	/** The stand-in's markup is stored as is, so this returns its argument. */
	public static String a(String markup)
	{
		return markup;
	}
}
