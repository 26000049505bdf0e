// Stand-in for the Facebook Audience Network ad type (obfuscated name).
package c.d.g0;

public interface a_2
{
}
