/*
 * Reads typed values from an org.json JSONObject by key and turns absence or a wrong type into
 * JSONParseException. hasKey is the shared gate: getDouble, getPoint, getRect and getBoolean call
 * it first, and getPoint and getRect also call getDouble on nested objects. Points and rectangles
 * each accept two encodings, tried in order: an array first, then an object with named fields. No
 * getter returns a default value, and every path that does not return a value ends in a throw.
 */
package com.belritra.base.util;

import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelpers {
    /**
     * A missing key throws only when required is true; otherwise the caller gets false and decides
     * what to do next.
     */
    public static boolean hasKey(JSONObject json, String key, boolean required) throws JSONParseException {
        if (!json.has(key)) {
            if (required) {
                throw new JSONParseException("'" + key + "' does not exist");
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * The required flag only changes which message is thrown: a missing optional key makes hasKey
     * return false and still reaches the final throw, so callers see 'must be a double' instead of
     * 'does not exist'.
     */
    public static double getDouble(JSONObject json, String key, boolean required) throws JSONParseException {
        if (hasKey(json, key, required)) {
            try {
                return json.getDouble(key);
            } catch (JSONException e) {
                // Falls through to the parse error below.
            }
        }
        throw new JSONParseException("'" + key + "' must be a double");
    }

    public static PointF getPoint(final JSONObject json, final String key, boolean required) throws JSONParseException {
        if (hasKey(json, key, required)) {
            // The array form is [x, y]. An array of any other length, or a value that is not an
            // array, falls through to the object attempt.
            try { // as array
                JSONArray point_array = json.getJSONArray(key);
                if (point_array != null && point_array.length() == 2) {
                    // The values are read as doubles and narrowed to float.
                    return new PointF(
                        (float) point_array.getDouble(0),
                        (float) point_array.getDouble(1));
                }
            } catch (JSONException ignored) { }
            // The object form needs both x and y. If either is missing, hasKey throws with its own
            // 'does not exist' message.
            try { // as object
                JSONObject point_object = json.getJSONObject(key);
                if (point_object != null
                    && hasKey(point_object, "x", true)
                    && hasKey(point_object, "y", true)) {
                    return new PointF(
                        (float) getDouble(point_object, "x", true),
                        (float) getDouble(point_object, "y", true));
                }
            } catch (JSONException ignored) { }
        }
        throw new JSONParseException("'" + key + "' does not exist or is not an object or an array of size 2");
    }

    public static RectF getRect(final JSONObject json, final String key, boolean required) throws JSONParseException {
        if (hasKey(json, key, required)) {
            // The array form is [x, y, width, height], and the last two are sizes rather than
            // edges. For example, [10, 20, 30, 40] gives left 10, top 20, right 40 and bottom 60.
            try { // as array
                JSONArray rect_array = json.getJSONArray(key);
                if (rect_array != null && rect_array.length() == 4) {
                    float left = (float) rect_array.getDouble(0);
                    float top = (float) rect_array.getDouble(1);
                    float right = left + (float) rect_array.getDouble(2);
                    float bottom = top + (float) rect_array.getDouble(3);
                    return new RectF(left, top, right, bottom);
                }
            } catch (JSONException ignored) { }
            // The object form uses the same x, y, width and height fields and converts them to
            // edges the same way.
            try { // as object
                JSONObject rect_object = json.getJSONObject(key);
                if (rect_object != null
                    && hasKey(rect_object, "x", true)
                    && hasKey(rect_object, "y", true)
                    && hasKey(rect_object, "width", true)
                    && hasKey(rect_object, "height", true)) {
                    float left = (float) getDouble(rect_object, "x", true);
                    float top = (float) getDouble(rect_object, "y", true);
                    float right = left + (float) getDouble(rect_object, "width", true);
                    float bottom = top + (float) getDouble(rect_object, "height", true);
                    return new RectF(left, top, right, bottom);
                }
            } catch (JSONException ignored) { }
        }
        throw new JSONParseException("'" + key + "' must either be an object, or an array of size 4");
    }

    /**
     * As with getDouble, a missing optional key ends in the 'must be a boolean' error rather than
     * a return value.
     */
    public static boolean getBoolean(final JSONObject json, final String key, boolean required) throws JSONParseException {
        if (hasKey(json, key, required)) {
            try {
                return json.getBoolean(key);
            } catch (JSONException ignored) { }
        }
        throw new JSONParseException("'" + key + "' must be a boolean");
    }
}
