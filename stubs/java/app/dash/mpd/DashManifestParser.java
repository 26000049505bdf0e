// Stand-in for the media engine's MPD parser: reads the parts of an MPD the player uses.
package app.dash.mpd;

import android.util.Xml;

import app.dash.ParserException;
import app.dash.chunk.Format;
import app.media.player.engine.upstream.UriLoadable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DashManifestParser implements UriLoadable.Parser<DashManifest> {
  /**
   * Years, months and a minus sign, which the engine's xs:duration parsing accepts, fail this
   * match and give -1.
   */
  private static final Pattern DURATION =
    Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?");

  @Override
  public DashManifest parse(String connectionUrl, InputStream inputStream) throws IOException {
    try {
      XmlPullParser xpp = Xml.newPullParser();
      xpp.setInput(inputStream, null);
      boolean dynamic = false;
      long duration = -1;
      UtcTimingElement utcTiming = null;
      List<Period> periods = new ArrayList<>();
      AdaptationSet set = null;
      String setMime = null, setLang = null, id = null, mime = null, codecs = null, url = null;
      int width = -1, height = -1, bandwidth = -1, channels = -1, rate = -1;
      boolean inRepresentation = false;
      for (int event = xpp.next(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
        String name = xpp.getName();
        if (event == XmlPullParser.START_TAG) {
          if (name.equals("MPD")) {
            dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
            duration = parseDuration(xpp.getAttributeValue(null, "mediaPresentationDuration"));
          } else if (name.equals("UTCTiming")) {
            utcTiming = new UtcTimingElement(xpp.getAttributeValue(null, "schemeIdUri"),
              xpp.getAttributeValue(null, "value"));
          } else if (name.equals("Period")) {
            periods.add(new Period());
          } else if (name.equals("AdaptationSet")) {
            set = new AdaptationSet();
            periods.get(periods.size() - 1).adaptationSets.add(set);
            setMime = xpp.getAttributeValue(null, "mimeType");
            setLang = xpp.getAttributeValue(null, "lang");
            set.type = typeOf(xpp.getAttributeValue(null, "contentType"), setMime);
          } else if (name.equals("ContentProtection") && set != null) {
            // A ContentProtection only sets a flag here; the engine's parser keeps its scheme and
            // data.
            set.contentProtected = true;
          } else if (name.equals("Representation")) {
            id = xpp.getAttributeValue(null, "id");
            mime = xpp.getAttributeValue(null, "mimeType");
            mime = mime != null ? mime : setMime;
            codecs = xpp.getAttributeValue(null, "codecs");
            bandwidth = intAttr(xpp, "bandwidth");
            width = intAttr(xpp, "width");
            height = intAttr(xpp, "height");
            rate = intAttr(xpp, "audioSamplingRate");
            channels = -1;
            url = null;
            inRepresentation = true;
          } else if (name.equals("AudioChannelConfiguration")) {
            channels = intAttr(xpp, "value");
          } else if (name.equals("BaseURL") && inRepresentation) {
            // Only the BaseURL inside a Representation is read; the engine's parser also uses
            // segment templates, segment lists and BaseURLs at MPD, Period and set level.
            url = URI.create(connectionUrl).resolve(xpp.nextText().trim()).toString();
          }
        } else if (event == XmlPullParser.END_TAG && name.equals("Representation")) {
          set.representations.add(new Representation(
            new Format(id, mime, codecs, width, height, bandwidth, channels, rate, setLang), url));
          inRepresentation = false;
        }
      }
      return new DashManifest(dynamic, duration, utcTiming, periods);
    } catch (XmlPullParserException | RuntimeException e) {
      throw new ParserException(e);
    }
  }

  private static int typeOf(String contentType, String mimeType) {
    String type = contentType != null ? contentType : mimeType != null ? mimeType.split("/")[0] : "";
    return type.equals("video") ? 0 : type.equals("audio") ? 1 : -1;
  }

  private static int intAttr(XmlPullParser xpp, String name) {
    String value = xpp.getAttributeValue(null, name);
    return value == null ? -1 : Integer.parseInt(value);
  }

  // xs:duration (days to seconds) to ms, -1 when absent.
  private static long parseDuration(String value) {
    Matcher m = value == null ? null : DURATION.matcher(value);
    if (m == null || !m.matches()) {
      return -1;
    }
    double seconds = (m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * 86400)
      + (m.group(2) == null ? 0 : Long.parseLong(m.group(2)) * 3600)
      + (m.group(3) == null ? 0 : Long.parseLong(m.group(3)) * 60)
      + (m.group(4) == null ? 0 : Double.parseDouble(m.group(4)));
    return Math.round(seconds * 1000);
  }
}
