// Stand-in for the Facebook Audience Network native ad adapter (obfuscated name).
package c.d.g0.k.d;

import c.d.g0.k.l;
import c.d.g0.k.n.a_2;

public class s implements l.Adapter
{
	/** Native ad. */
	public Object a;

	@Override
	public a_2 a()
	{
		return a_2.NATIVE;
	}
}
