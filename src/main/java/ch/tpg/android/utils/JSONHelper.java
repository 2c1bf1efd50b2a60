/*
 * Reads typed values from org.json objects while tolerating null objects, null keys and missing
 * entries, and formats or parses dates and map coordinates. Missing data yields null, or an empty
 * array for the array reader, instead of a JSONException. The date methods share two static
 * SimpleDateFormat instances: dateFormat is used for writing and as the first parse attempt,
 * utcDateFormat only as a fallback. Coordinates are read through getStringFromJSON and
 * Double.parseDouble, with the one-argument overload supplying the default latitude and longitude
 * keys.
 */
package ch.tpg.android.utils;

import android.text.Html;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Look for a String from a JSONObject
 * <p/>
 * Check for null values or invalid content before returning values
 */
public class JSONHelper {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    private static String DEFAULT_COORDINATE_KEY_LAT = "latitude";
    private static String DEFAULT_COORDINATE_KEY_LON = "longitude";

    public static String getStringFromJSON(final JSONObject jsonObject, final String key) {
        if (jsonObject == null || key == null) {
            return null;
        }

        return jsonObject.optString(key, null);
    }

    public static String getStringAsHTMLFromJSON(final JSONObject jsonObject, final String key) {
        final String str = getStringFromJSON(jsonObject, key);
        if (str != null) {
            // Html.fromHtml interprets tags and entities, and toString keeps only the plain text,
            // dropping the markup.
            return Html.fromHtml(str).toString();
        }

        return str;
    }

    public static Integer getInt(final JSONObject jsonObject, final String key) {
        Integer ret = null;

        if (jsonObject != null && key != null) {
            // has separates absence from bad content: an absent key yields null, while a present
            // value that is not a number becomes 0 through optInt.
            if (jsonObject.has(key)) {
                ret = jsonObject.optInt(key);
            }
        }

        return ret;
    }

    public static Integer getInt(final JSONObject jsonObject, final String key, int defaultValue) {
        Integer ret = null;

        if (jsonObject != null && key != null) {
            // Null only when the object or key is null; otherwise a missing or non-numeric value
            // gives defaultValue.
            ret = jsonObject.optInt(key, defaultValue);
        }

        return ret;
    }

    public static Boolean getBool(final JSONObject jsonObject, final String key) {
        Boolean ret = null;

        if (jsonObject != null && key != null) {
            // A present value that is not a boolean becomes false through optBoolean, while an
            // absent key yields null.
            if (jsonObject.has(key)) {
                ret = jsonObject.optBoolean(key);
            }
        }

        return ret;
    }

    public static Boolean getBool(final JSONObject jsonObject, final String key, boolean defaultValue) {
        Boolean ret = null;

        if (jsonObject != null && key != null) {
            // Null only for a null object or key; otherwise defaultValue fills in for missing or
            // non-boolean values.
            ret = jsonObject.optBoolean(key, defaultValue);
        }

        return ret;
    }

    public static JSONObject getJSONObjectFromJSON(final JSONObject jsonObject, final String key) {
        if (jsonObject == null || key == null) {
            return null;
        }

        return jsonObject.optJSONObject(key);
    }


    public static JSONArray getJSONarrayFromJSONObject(final JSONObject jsonObject, final String key) {
        if (jsonObject == null || key == null) {
            return new JSONArray();
        }

        Object object = null;

        // Any value is normalized to an array: a missing key gives an empty array, an array comes
        // back as is, an object is wrapped in a one-element array and any other value becomes its
        // string form in a one-element array, so 5 gives ["5"].
        if (jsonObject.has(key)) {
            try {
                // An explicit JSON null comes back as JSONObject.NULL rather than null, so it ends
                // up as the one-element array ["null"].
                object = jsonObject.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (object == null) {
            return new JSONArray();
        }

        if (object instanceof JSONArray) {
            return (JSONArray) object;
        }

        if (object instanceof JSONObject) {
            final JSONArray array = new JSONArray();
            array.put(object);

            return array;
        } else {
            try {
                final JSONArray array = new JSONArray();

                array.put(object.toString());

                return array;
            } catch (final Exception e) {
                return new JSONArray();
            }
        }
    }

    public static String getDateAsJSONString(final Date date) {

        if (date == null) {
            return null;
        } else {
            // Uses the minute-precision pattern, so seconds and time zone are not written.
            return dateFormat.format(date);
        }
    }

    public static Date getDateFromJSON(final JSONObject jsonObject, final String key) {

        final String dateStr = getStringFromJSON(jsonObject, key);
        if (dateStr != null) {
            try {
                // Tries the minute-precision pattern first and falls back to the pattern with 'T',
                // seconds and a zone field; only when both fail is null returned.
                return dateFormat.parse(dateStr);
            } catch (ParseException e) {
                try {
                    return utcDateFormat.parse(dateStr);
                } catch (ParseException e1) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    public static LatLng getCoordinateFromJSON(final JSONObject jsonObject) {
        return getCoordinateFromJSON(jsonObject, DEFAULT_COORDINATE_KEY_LAT, DEFAULT_COORDINATE_KEY_LON);
    }

    public static LatLng getCoordinateFromJSON(final JSONObject jsonObject, String latKey, String lonKey) {
        LatLng coordinate = null;

        if (jsonObject != null) {
            try {

                // A missing key makes getStringFromJSON return null and parseDouble(null) throws
                // NullPointerException, while non-numeric text throws NumberFormatException; both
                // are caught below and leave coordinate null.
                double latitude = Double.parseDouble(getStringFromJSON(jsonObject, latKey));
                double longitude = Double.parseDouble(getStringFromJSON(jsonObject, lonKey));

                Logger.debug("getCoordinateFromJSON: " + latitude + " , " + longitude);

                coordinate = new LatLng(latitude, longitude);

            } catch (final NumberFormatException e) {
                // Invalid coordinate: return null
            } catch (final NullPointerException e) {
                // Missing coordinate: return null
            }
        }

        return coordinate;
    }
}
