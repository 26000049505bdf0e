/*
 * Builds SHA-1 digests of URLs and places them in fixed manifest and info paths. sha1Hex drops any
 * query string, hashes the UTF-8 bytes and renders 40 hex digits from an uppercase table. The URL
 * builders lowercase that digest before appending it.
 */
package app.media.prefetch;

import android.net.Uri;
import android.text.TextUtils;

import java.security.MessageDigest;

public class UrlHasher {
    public final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Returns null for null or empty input, or if hashing fails.
     */
    public static String sha1Hex(String input) {
        String result = null;
        if (!TextUtils.isEmpty(input)) {
            input = input.split("\\?")[0];

            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                byte[] textBytes = input.getBytes("UTF-8");
                digest.update(textBytes, 0, textBytes.length);
                byte[] encodedBytes = digest.digest();
                final char[] output = new char[encodedBytes.length * 2];

                for (int i = 0; i < encodedBytes.length; i++) {
                    // Each byte becomes two digits. Example: byte -89 gives 167, whose high nibble
                    // 10 maps to 'A' and low nibble 7 to '7'. The & 0xFF prevents a negative
                    // index.
                    int tmpVal = encodedBytes[i] & 0xFF;
                    output[i*2] = HEX_DIGITS[tmpVal >>> 4];
                    output[i*2+1] = HEX_DIGITS[tmpVal & 0xF];
                }
                result = new String(output);
                try {
                    result.toLowerCase();
                } catch (Exception ex) {}
            } catch (Exception ex) {
                //do nothing
            }
        }
        return result;
    }

    public static String manifestUrl(String url) {
        return dashManifestUrl(Uri.parse(url));
    }

    public static String infoJsonUrl(String url) {
        StringBuilder infoJsonBuilder = new StringBuilder("http://sdk.media-host.example/resource-maps/");
        // Forcing http and stripping the query lets the http and https forms of a URL map to the
        // same digest.
        infoJsonBuilder.append(sha1Hex(url.replace("https://", "http://").split("\\?")[0]).toLowerCase());
        infoJsonBuilder.append("/info.json");
        return infoJsonBuilder.toString();
    }

    public static String dashManifestUrl(Uri url) {
        StringBuilder dashBuilder = new StringBuilder("https://sdk.media-host.example/vidpack/cdn/0.0.1/");
        // The query is dropped inside sha1Hex, so URLs differing only after '?' share a manifest
        // path.
        dashBuilder.append(sha1Hex(url.toString()).toLowerCase());
        dashBuilder.append("/dash/manifest.mpd");
        return dashBuilder.toString();
    }
}
