// Stand-in for the Facebook Audience Network ad error (obfuscated name).
package c.d.g0;

public class b_2
{
	/** The request failed: no ad to show. */
	public static final b_2 b = new b_2();

	private b_2()
	{
	}
}
