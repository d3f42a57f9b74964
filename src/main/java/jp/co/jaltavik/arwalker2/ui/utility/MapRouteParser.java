/*
 * Turns a directions JSON text into point lists for drawing a route. parse reads the object
 * through convert and takes only the first entry of its routes array. It walks that route's legs
 * and steps in order, decodes each step's polyline with decodePoly, and appends every point to one
 * path as a map of lat and lon strings. The result is a list holding that single path. It is empty
 * when the text is empty or not valid JSON, has no routes, or lacks an expected key.
 */
package jp.co.jaltavik.arwalker2.ui.utility;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地図ルートのパーサー
 *
 */
public class MapRouteParser {

    /**
     * ルートJSONを解析し、座標のリストを返す。
     *
     * @param origin_txt ルートJSON文字列
     * @return 座標(lat/lon)のリスト
     */
    public List<List<HashMap<String, String>>> parse(String origin_txt) {
        // Returned on every exit, and it holds at most one path because only the first route is
        // read.
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();

        JSONObject jObject;
        if (TextUtils.isEmpty(origin_txt)) {
            return routes;
        }

        // convert returns null instead of throwing on invalid JSON, so this check covers parse
        // errors.
        jObject = convert(origin_txt);
        if (jObject == null) {
            return routes;
        }
        try {
            // getJSONArray throws JSONException when the key is missing or not an array; the catch
            // below then returns the list still empty.
            JSONArray jRoutes = jObject.getJSONArray("routes");
            if (jRoutes.length() == 0) {
                return routes;
            }

            // Only the first route is used; any further entries in the array are ignored.
            JSONArray jLegs = jRoutes.getJSONObject(0).getJSONArray("legs");

            // One path for the route: the points of all its legs and steps, in order.
            List<HashMap<String, String>> path = new ArrayList<>();
            /** Traversing all legs */
            int jl = jLegs.length();
            for (int j = 0; j < jl; j++) {
                JSONArray jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");
                /** Traversing all steps */
                int js = jSteps.length();
                for (int k = 0; k < js; k++) {
                    // Each points string is decoded on its own, starting from zero offsets, and
                    // the resulting points are appended in step order.
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    List<LatLng> list = decodePoly(polyline);

                    /** Traversing all points */
                    int ls = list.size();
                    for (int l = 0; l < ls; l++) {
                        HashMap<String, String> hm = new HashMap<>();
                        // Coordinates are stored as Double.toString text, so readers must parse
                        // them back to double.
                        hm.put("lat", Double.toString(((LatLng) list.get(l)).latitude));
                        hm.put("lon", Double.toString(((LatLng) list.get(l)).longitude));
                        path.add(hm);
                    }
                }
            }
            // Added only after every leg and step has been read, so a JSONException part-way
            // leaves routes empty rather than holding a partial path.
            routes.add(path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;
    }

    /**
     * JSON文字列をJSONObjectに変換する。
     *
     * @param origin JSON文字列
     * @return 変換結果
     */
    public JSONObject convert(String origin) {
        JSONObject json = null;
        try {
            // Invalid JSON is logged and leaves json null for the caller to check.
            json = new JSONObject(origin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Google-Maps-Route-Pathを解析します。
     *
     * @param latlng Google-Maps-Route-Path
     * @return Route-Path-LatLng-List
     */
    private List<LatLng> decodePoly(String latlng) {

        // Each point is encoded as a latitude delta then a longitude delta, each written as 5-bit
        // chunks, low chunk first, in characters offset by 63.
        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = latlng.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Subtracting 63 recovers the chunk. Its low five bits are placed at the next
                // 5-bit position, and bit 0x20 set means another chunk follows.
                b = latlng.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit carries the sign, so an odd result is negative. For example, result 3
            // gives ~1 = -2 and result 4 gives 2.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            // Values are deltas from the previous point, so lat and lng accumulate; the first
            // point is relative to zero.
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = latlng.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Accumulated values are in units of 1e-5 degrees, so lat 3512345 becomes 35.12345.
            LatLng p = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
            poly.add(p);
        }

        return poly;
    }
}
