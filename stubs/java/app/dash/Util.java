// Stand-in for the media engine's utilities: SDK level, user agent, equality, xs:dateTime.
package app.dash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Util {
  public static final int SDK_INT = Build.VERSION.SDK_INT;

  private static final Pattern XS_DATE_TIME = Pattern.compile(
    "(\\d\\d\\d\\d)-(\\d\\d)-(\\d\\d)[Tt](\\d\\d):(\\d\\d):(\\d\\d)(\\.(\\d+))?([Zz]|([+-])(\\d\\d):?(\\d\\d))?");

  public static String getUserAgent(Context context, String applicationName) {
    String versionName;
    try {
      versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      versionName = "?";
    }
    // Ends after the Android release; the real helper also appends the library's own name and
    // version.
    return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
  }

  public static boolean areEqual(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  /** xs:dateTime (with fraction and zone, UTC when no zone) to epoch ms. */
  public static long parseXsDateTime(String value) throws ParseException {
    Matcher m = XS_DATE_TIME.matcher(value == null ? "" : value.trim());
    if (!m.matches()) {
      throw new ParseException("Invalid date/time format: " + value, 0);
    }
    Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    calendar.clear();
    calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
      Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
    long time = calendar.getTimeInMillis();
    if (m.group(8) != null) {
      time += Math.round(Double.parseDouble("0." + m.group(8)) * 1000);
    }
    if (m.group(10) != null) {
      int offsetMinutes = Integer.parseInt(m.group(11)) * 60 + Integer.parseInt(m.group(12));
      time -= ("-".equals(m.group(10)) ? -offsetMinutes : offsetMinutes) * 60000L;
    }
    return time;
  }
}
