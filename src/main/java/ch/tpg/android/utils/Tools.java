/*
 * Static helpers shared across the app: accent-free text normalisation, parsing of bracketed line
 * lists, a tablet check, stream reading, file MD5 checksums, distance formatting and coordinate
 * parsing into map LatLng values. The methods are independent and hold no state beyond the two
 * constant character tables.
 */
package ch.tpg.android.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import ch.tpg.android.R;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Tools {

    /**
     * Each accented letter maps to the plain letter at the same index in destChars, so both arrays
     * must keep equal length and order.
     */
    private static final char[] sourceChars =
            new char[]{'à', 'â', 'ä', 'é', 'è', 'ê', 'ë', 'î', 'ï', 'ô', 'ö', 'ù', 'û', 'ü', 'ç'};
    private static final char[] destChars =
            new char[]{'a', 'a', 'a', 'e', 'e', 'e', 'e', 'i', 'i', 'o', 'o', 'u', 'u', 'u', 'c'};

	public static String normalize(String string) {
        if(string == null) return string;

        // Lower-casing runs first so only lower-case accents need table entries; it uses the
        // device's default locale. For example, " Genève " becomes "geneve".
        string = string.toLowerCase().trim();

        for(int i = 0; i < sourceChars.length; i++) {
            string = string.replace(sourceChars[i], destChars[i]);
        }

        return string;
    }

	public static String[] splitLines(String lines) {
        if(lines == null) return null;

        // All square brackets and double quotes are removed before splitting, so ["12","D"] gives
        // {"12", "D"}; spaces around commas are kept.
        lines = lines.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\"", "");
        String[] linesArr = lines.split(",");
        return linesArr;
    }

    public static boolean isTablet(Activity activity) {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels divided by dots per inch give each side in inches; a 1080x1920 screen at 420 dpi
        // is about 2.57 by 4.57 inches, a 5.24-inch diagonal, so it is not a tablet.
        float x = dm.heightPixels / dm.ydpi;
        float y = dm.widthPixels / dm.xdpi;
        double diagonal = Math.sqrt(y*y + x*x);

        return diagonal >= 6.5;
    }

	/**
	 * Pads on the left or right until the length is reached, so ("7", '0', 3, true) gives "007";
	 * strings already at or over the length come back unchanged.
	 */
	public static String addPadding(String s, char paddingChar, int length, boolean before) {
		StringBuilder builder = new StringBuilder(s);
		while(builder.length() < length) {
			if (before) {
				builder.insert(0, paddingChar);
			} else {
				builder.append(paddingChar);
			}
		}
		return builder.toString();
	}

	public static String convertStreamToString(java.io.InputStream is) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte buf[] = new byte[1024];
			int len;
			// Collects every byte before decoding once as UTF-8, so multibyte characters split
			// across buffer reads still decode correctly.
			while ((len = is.read(buf)) != -1)
				out.write(buf, 0, len);
			out.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only after an IOException; the stream is closed in the finally block in either
		// case.
		return "";
	}

    public static byte[] createChecksum(File file) {
       try{
           InputStream fis =  new FileInputStream(file);
           byte[] buffer = new byte[1024];
           MessageDigest complete = MessageDigest.getInstance("MD5");
           int numRead;
           // read can return 0 without ending, so only positive counts feed the digest and the
           // loop stops on -1.
           do {
               numRead = fis.read(buffer);
               if (numRead > 0) {
                   complete.update(buffer, 0, numRead);
               }
           } while (numRead != -1);
           fis.close();
           return complete.digest();
       } catch(Exception e) {
           e.printStackTrace();
       }

        return null;
    }

    // Hex-encodes the MD5 digest of the file
    public static String getChecksum(File file) {
        byte[] checksum = createChecksum(file);

        if(checksum == null) return null;

        String result = "";
        for (int i=0; i < checksum.length; i++) {
            // Adding 0x100 forces three hex digits and dropping the first keeps a leading zero, so
            // byte 0x0a gives "10a" then "0a"; an MD5 digest yields 32 characters.
            result +=
                    Integer.toString( ( checksum[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return result;
    }

    public static String getAbsoluteTimeLocalized(Context context, String time) {
        // Only five-character values such as "14:05" get the colon swapped for the localized
        // separator; anything else, including null, is returned as is.
        if(time != null && time.length() == 5) return time.replace(":", context.getString(R.string.time_hour_separator));
        return time;
    }

    public static String getFriendlyDistanceText(double distance) {
        String text;
        // Above 10 km the value is truncated to whole kilometres, so 12345 gives "~12km".
        if (distance > 10000) {
            // 10km+
            text = "~" + ((int)distance/1000) + "km";
        } else if (distance > 1000) {
            // 1-9.9km
            int dist = (int) distance/100;
            // Rounds to the nearest 100 m: 2345 gives 23 and "~2.3km", 2350 gives 24 and "~2.4km";
            // exactly 10000 also lands here as "~10.0km". String.format uses the default locale,
            // so the decimal mark may be a comma.
            if(((int)distance % 100) >= 50) dist++; // Round up
            text = "~" + String.format("%.1f", ((double)dist)/10) + "km";
        } else {
            // 0m-999m
            int distRound = (int)distance/10;
            // Rounds to the nearest 10 m: 456 gives "~460m", and both 995 and exactly 1000 give
            // "~1000m".
            if(((int)distance % 10) >= 5) distRound++; // Round up
            text = "~" + (distRound*10) + "m";
        }
        return text;
    }

    public static String getFriendlyDistanceText(String distString) {
        try {
            return getFriendlyDistanceText(Double.parseDouble(distString));
        } catch(Exception e) {
            return "";
        }
    }

    public static LatLng getLatLng(String latString, String lonString) {
        LatLng ll = null;

        if(latString == null || lonString == null) {
            Logger.warn("getLatLng: Lat|Lon NULL!");
            return null;
        }

        // Both values must contain a dot to be read as decimal degrees; if only one does, the
        // integer branch runs, its parse fails and null is returned.
        if(latString.contains(".") && lonString.contains(".")) {
            // Seems to be lat, lon
            try {
                double latitude = Double.parseDouble(latString);
                double longitude = Double.parseDouble(lonString);
                ll = new LatLng(latitude, longitude);
            } catch(NumberFormatException e) {
                Logger.warn("getLatLng failed: " + latString + ", " + lonString);
            }
        } else {
            // Seems to be coordX, coordY
            try {
                int coordX = Integer.parseInt(latString);
                int coordY = Integer.parseInt(lonString);
                // Integer coordinates are treated as millionths of a degree, so "46204391" becomes
                // 46.204391.
                ll = new LatLng(((double) coordX)/1000000, ((double) coordY)/1000000);
            } catch(NumberFormatException e) {
                Logger.warn("getLatLng failed: " + latString + ", " + lonString);
            }
        }
        return ll;
    }

    public static String getLatFromLatLng(LatLng latLng) {
        return latLng.latitude + "";
    }

    public static String getLonFromLatLng(LatLng latLng) {
        return latLng.longitude + "";
    }

    public static long getCurrentSystemTimeMS() {
        // nanoTime is monotonic rather than wall-clock time, so the result is only meaningful as a
        // difference between two calls.
        return System.nanoTime()/1000000;
    }
}
