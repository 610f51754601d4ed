/*
 * Static helpers that read typed values from an org.json object and report missing or wrong-typed
 * keys as JSONParseException with a message naming the key. hasKey and getDouble are the building
 * blocks for getPoint and getRect, which accept either an array or an object with named fields.
 */
package com.belritra.base.util;

import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelpers {
    /**
     * Returns false for an absent optional key and throws for an absent required one, so callers
     * can branch on the result without a separate check.
     */
    public static boolean hasKey(JSONObject object, String key, boolean required) throws JSONParseException {
        if (!object.has(key)) {
            if (required) {
                throw new JSONParseException("'" + key + "' does not exist");
            }
            return false;
        }

        return true;
    }

    /**
     * An absent key yields null rather than an error; a present key of the wrong type throws.
     */
    public static JSONObject getObject(JSONObject object, String key) throws JSONParseException {
        if (object.has(key)) {
            try {
                return object.getJSONObject(key);
            } catch (JSONException e) {
                throw new JSONParseException("'" + key + "' must be an object");
            }
        }

        return null;
    }

    /**
     * An absent key throws whether or not it is required; with required false the thrown message
     * says it must be a double.
     */
    public static double getDouble(JSONObject object, String key, boolean required) throws JSONParseException {
        if (hasKey(object, key, required)) {
            try {
                return object.getDouble(key);
            } catch (JSONException e) {
            }
        }
        throw new JSONParseException("'" + key + "' must be a double");
    }

    /**
     * Tries a two-element array [x, y] first, then an object with x and y; a JSONException from
     * either attempt is swallowed so the next form is tried, and if neither returns, the combined
     * error is thrown.
     */
    public static PointF getPoint(JSONObject object, String key, boolean required) throws JSONParseException {
        if (hasKey(object, key, required)) {
            try {
                JSONArray pointArray = object.getJSONArray(key);
                if (pointArray != null && pointArray.length() == 2) {
                    return new PointF((float)pointArray.getDouble(0), (float)pointArray.getDouble(1));
                }
            } catch (JSONException e) {
            }
            try {
                JSONObject pointObject = object.getJSONObject(key);
                if (pointObject != null && hasKey(pointObject, "x", true) && hasKey(pointObject, "y", true)) {
                    return new PointF((float)getDouble(pointObject, "x", true), (float)getDouble(pointObject, "y", true));
                }
            } catch (JSONException e) {
            }
        }
        throw new JSONParseException("'" + key + "' does not exist or is not an object or an array of size 2");
    }

    /**
     * Accepts [x, y, width, height] or an object with those four names; right and bottom are left
     * + width and top + height, e.g. [10, 20, 30, 40] gives left 10, top 20, right 40, bottom 60.
     */
    public static RectF getRect(JSONObject object, String key, boolean required) throws JSONParseException {
        if (hasKey(object, key, required)) {
            RectF rect;
            try {
                JSONArray array = object.getJSONArray(key);
                if (array != null && array.length() == 4) {
                    rect = new RectF();
                    rect.left = (float) array.getDouble(0);
                    rect.top = (float) array.getDouble(1);
                    rect.right = rect.left + (float) array.getDouble(2);
                    rect.bottom = rect.top + (float) array.getDouble(3);
                    return rect;
                }
            } catch (JSONException e) {
            }

            // Reached when the value is not an array of exactly four numbers; the object form is
            // tried next with the same arithmetic.
            try {
                JSONObject roiObject= object.getJSONObject(key);
                if (roiObject != null && hasKey(roiObject, "x", true) && hasKey(roiObject, "y", true)
                        && hasKey(roiObject, "width", true) && hasKey(roiObject, "height", true)) {
                    rect = new RectF();
                    rect.left = (float) getDouble(roiObject, "x", true);
                    rect.top = (float) getDouble(roiObject, "y", true);
                    rect.right = rect.left + (float) getDouble(roiObject, "width", true);
                    rect.bottom = rect.top + (float) getDouble(roiObject, "height", true);
                    return rect;
                }
            } catch (JSONException e) {
            }
        }
        throw new JSONParseException("'" + key + "' must either be an object, or an array of size 4");
    }

    /**
     * Unlike the other getters this always requires the key; there is no optional or default form.
     */
    public static boolean getBoolean(JSONObject object, String key) throws JSONParseException {
        if (object.has(key)) {
            try {
                return object.getBoolean(key);
            } catch (JSONException e) {
                throw new JSONParseException("'" + key + "' must be a boolean");
            }
        } else {
            throw new JSONParseException("'" + key + "' does not exist");
        }
    }

    /**
     * A missing key returns defaultValue, which may be null; only a present key that getString
     * rejects reaches the final throw.
     */
    public static String getString(JSONObject object, String key, String defaultValue) throws JSONParseException {
        if (object.has(key)) {
            try {
                return object.getString(key);
            } catch (JSONException e) {
            }
        } else {
            return defaultValue;
        }

        throw new JSONParseException("'" + key + "' must be a string");
    }
}
