/*
 * Keeps shared static map state (current location, tracked markers and three zoom tables) with
 * static helpers for markers, fitting points to a zoom and centre, distances, and visible or
 * search areas. initMap must run on an instance first: it builds the pin-size table and the mini
 * and large map length tables, and creates mMarkers. A caller feeds points into a bounds map with
 * marshalLatLngOfMarkers and passes it to getZoomLevel. It then passes the map and the returned
 * zoom to getCenterOfMarkers, which looks that exact zoom up in the pin table.
 */
package jp.co.jaltavik.arwalker2.ui.utility;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.MapLocationDataBean;
import jp.co.jaltavik.arwalker2.datasource.bean.MapPinZoomBean;
import jp.co.jaltavik.arwalker2.datasource.bean.MapZoomBean;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

public class MapUtils {
    //pixlをDP変換するための1px換算。
    private static final float DISTANCE_DP_RATIO = 126484.5f;

    //高さ横幅は一定
    //現在地肌色のサイズ
    private static final int PIN_HALF_WIDTH = 1146880;//画像の横幅の大きさの半分
    private static final int PIN_HEIGHT = 4259840;
    private static final double PIN_HEIGHT_LONGITUDE = 22.9376;

    //｜1.1 1.2 1.3 1.4 1.5 1.6 1.7 1.8 1.9 2.0 |の比率でズーム表を作成する。

    //現在地の座標
    public static double myLocationLat = 0;
    /**
     * Static, so all instances and callers share one stored location; setMyLocation writes it.
     */
    public static double myLocationLon = 0;

    //カメラが動かしたときの座標
    public static double manualLocationLat = 0;
    public static double manualLocationLon = 0;
    public static float manualLocationZoom = 0;

    Context context;
    Resources resources;

    //ズーム表のアレイ
    static List<MapZoomBean> zoomMiniBeans;
    /**
     * After initMap each table has 161 entries: index 0 is zoom 0.0 and index i*10 is zoom i.0 for
     * i from 1 to 16, with the tenths between.
     */
    static List<MapZoomBean> zoomLargeBeans;
    //ズーム表のアレイ
    static List<MapPinZoomBean> zoomPinBeans;

    //サイズを変数に持つ
    static int zoomSizeCount = 0;
    static int zoomSizeLargeCount = 0;
    /**
     * Each count is 161 after initMap and bounds the backward scans in getZoomLevel and
     * getCenterOfMarkers.
     */
    static int zoomPinSizeCount = 0;

    /**
     * マーカーの保持するリスト
     */
    public static ArrayList<Marker> mMarkers;
    /**
     * The entry for zoom n.k is the n.0 entry divided by CRITERIA[k-1], and (n+1).0 is n.0 divided
     * by 2.0.
     */
    private final float[] CRITERIA = {1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2.0f};

    public MapUtils(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    /**
     * This call replaces all three tables and starts a new empty marker list, dropping any markers
     * tracked before.
     */
    public void initMap() {
        initDistance();
        initMiniDistance();
        initLargeDistance();
        /** マルチマーカーのリスト初期化 */
        mMarkers = new ArrayList<Marker>();
    }

    /**
     * ピンのサイズのズーム表を作成する
     */
    private void initDistance() {
        // Seeded with the same values as PIN_HALF_WIDTH, PIN_HEIGHT and PIN_HEIGHT_LONGITUDE.
        zoomPinBeans = new ArrayList<MapPinZoomBean>();
        //初期サイズを登録
        MapPinZoomBean firstData = new MapPinZoomBean();
        firstData.setZoomSize(0f);
        firstData.setPinWidth(1146880);//画像の横幅の大きさの半分
        //高さは共通(bmp)
        firstData.setPinHeight(4259840);
        firstData.setPinLongitude(22.9376);
        zoomPinBeans.add(firstData);

        for (int i = 1; i < 17; i++) {
            for (int j = 0; j < CRITERIA.length; j++) {
                MapPinZoomBean data = new MapPinZoomBean();

                // j from 0 to 8 gives (i-1).(j+1) and j = 9 gives i.0. For example, i = 1 yields
                // 0.1 to 0.9 and then 1.0, stored at indexes 1 to 10.
                String zoomLevel = j + 1 == 10 ? i + ".0" : (i - 1) + "." + (j + 1);
                data.setZoomSize(Float.valueOf(zoomLevel));
                // The base is the previous whole-zoom entry at index (i-1)*10. So for i = 2, j = 9
                // the zoom 2.0 width is the 1.0 width halved, or the seed divided by 4.
                data.setPinWidth(zoomPinBeans.get((i - 1) * 10).getPinWidth() / CRITERIA[j]);
                data.setPinHeight(zoomPinBeans.get((i - 1) * 10).getPinHeight() / CRITERIA[j]);
                data.setPinLongitude(zoomPinBeans.get((i - 1) * 10).getPinLongitude() / CRITERIA[j]);
                zoomPinBeans.add(data);
            }
        }
        //ズームパラメータの配列サイズを格納
        zoomPinSizeCount = zoomPinBeans.size();
    }


    private void initMiniDistance() {
        //ズーム表を
        zoomMiniBeans = new ArrayList<MapZoomBean>();
        // Requires DisplayUtils.width to be set; the zoom-0 width is the screen width in dp less
        // 40.
        int widthDp = DisplayUtils.getPxToDp(DisplayUtils.width);
        int mapWidthDp = widthDp - 40;
        //初期サイズを登録
        MapZoomBean firstData = new MapZoomBean();
        firstData.setZoomSize(0f);
        firstData.setZoomXLength((int) (mapWidthDp * DISTANCE_DP_RATIO));
        // The zoom-0 height here is a fixed length, not derived from the screen.
        firstData.setZoomYLength(18972676);
        zoomMiniBeans.add(firstData);

        for (int i = 1; i < 17; i++) {
            for (int j = 0; j < CRITERIA.length; j++) {
                MapZoomBean data = new MapZoomBean();

                String zoomLevel = j + 1 == 10 ? i + ".0" : (i - 1) + "." + (j + 1);
                data.setZoomSize(Float.valueOf(zoomLevel));
                data.setZoomXLength((int) (zoomMiniBeans.get((i - 1) * 10).getZoomXLength() / CRITERIA[j]));
                data.setZoomYLength((int) (zoomMiniBeans.get((i - 1) * 10).getZoomYLength() / CRITERIA[j]));
                zoomMiniBeans.add(data);
            }
        }
        //ズームパラメータの配列サイズを格納
        zoomSizeCount = zoomMiniBeans.size();
    }

    private void initLargeDistance() {
        //ズーム表を
        zoomLargeBeans = new ArrayList<MapZoomBean>();
        int widthDp = DisplayUtils.getPxToDp(DisplayUtils.width);

        // The zoom-0 height is the screen height minus 50 dp, converted to dp.
        int heightDp = DisplayUtils.getPxToDp(DisplayUtils.height - DisplayUtils.getDpToPx(50));//最下部コンテンツのHeight
        //初期サイズを登録
        MapZoomBean firstData = new MapZoomBean();
        firstData.setZoomSize(0f);
        firstData.setZoomXLength((int) (widthDp * DISTANCE_DP_RATIO));
        firstData.setZoomYLength((int) (heightDp * DISTANCE_DP_RATIO));
        zoomLargeBeans.add(firstData);

        for (int i = 1; i < 17; i++) {
            for (int j = 0; j < CRITERIA.length; j++) {
                MapZoomBean data = new MapZoomBean();

                String zoomLevel = j + 1 == 10 ? i + ".0" : (i - 1) + "." + (j + 1);
                data.setZoomSize(Float.valueOf(zoomLevel));
                data.setZoomXLength((int) (zoomLargeBeans.get((i - 1) * 10).getZoomXLength() / CRITERIA[j]));
                data.setZoomYLength((int) (zoomLargeBeans.get((i - 1) * 10).getZoomYLength() / CRITERIA[j]));
                zoomLargeBeans.add(data);
            }
        }
        //ズームパラメータの配列サイズを格納
        zoomSizeLargeCount = zoomLargeBeans.size();
    }

    // 現在地を設定
    public static void setMyLocation(LatLng mylocation) {
        // A null location leaves the previously stored coordinates unchanged.
        if (mylocation != null) {
            myLocationLat = mylocation.latitude;
            myLocationLon = mylocation.longitude;
        }
    }

    // マーカー追加
    public static Marker addMarker(GoogleMap gm, String name, LatLng location) {
        MarkerOptions options = new MarkerOptions();
        options.position(location);
        options.title(name);
        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.ic_spot_pin);
        options.icon(bd);
        Marker marker = gm.addMarker(options);
        // Tracked so removeMarker can remove it; mMarkers exists only after initMap.
        mMarkers.add(marker);
        return marker;
    }

    // マーカー追加
    public static Marker addNomalMarker(GoogleMap gm, String name, LatLng location) {
        MarkerOptions options = new MarkerOptions();
        options.position(location);
        options.title(name);
        // Same icon and tracking as addMarker.
        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.ic_spot_pin);
        options.icon(bd);
        Marker marker = gm.addMarker(options);
        mMarkers.add(marker);
        return marker;
    }


    // 全てのマーカー削除
    public static void removeMarker(GoogleMap gm) {
        // マーカー削除
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
        // Also removes every other marker, polyline and overlay drawn on the map, including any
        // not in mMarkers.
        gm.clear();
    }

    /**
     * ズームのLatLngを決めたり、マーカーの中心を計算するためにすべてのLatLngを収集する
     * 最縁のLatLngのみを保持する
     *
     * @param com1
     * @param location
     */
    public static void marshalLatLngOfMarkers(HashMap<String, Double> com1, LatLng location) {
        //lat最小の座標、lon最小の座標、lat最大の座標、lon最大の座標のmapを登録する
        //最初の呼び出し
        if (com1 != null) {
            // An empty map seeds all four keys with the first point, and later calls only widen
            // the box. For example, (35.0, 139.0) then (35.2, 138.9) leave min_lat 35.0, max_lat
            // 35.2, min_lon 138.9 and max_lon 139.0. A non-empty map must hold all four keys.
            if (com1.size() == 0) {
                com1.put("min_lat", location.latitude);
                com1.put("max_lat", location.latitude);
                com1.put("min_lon", location.longitude);
                com1.put("max_lon", location.longitude);
            } else {
                if (com1.get("min_lat") > location.latitude) {
                    com1.put("min_lat", location.latitude);
                }
                if (com1.get("max_lat") < location.latitude) {
                    com1.put("max_lat", location.latitude);
                }
                if (com1.get("min_lon") > location.longitude) {
                    com1.put("min_lon", location.longitude);
                }
                if (com1.get("max_lon") < location.longitude) {
                    com1.put("max_lon", location.longitude);
                }
            }
        }
    }

    /**
     * Returns the default 16 when the map lacks the four bounds or mapType matches neither table
     * (20001 selects the mini table, 20002 the large one).
     */
    public static float getZoomLevel(HashMap<String, Double> com, int mapType) {

        float minZoom = 16f;//デフォルトのズームレベル

        float resLat[] = new float[3];
        float resLon[] = new float[3];

        //comにmin/maxのlat,lonがすべて設定されているとき
        if (com != null && com.size() == 4) {
            // The north-south span is measured along min_lon, so that the result is a pure latitude
            // distance.
            MapUtils.getDistanceBetween(com.get("min_lat"), com.get("min_lon"), com.get("max_lat"), com.get("min_lon"), resLat);
            // Both spans start at the min corner, and the east-west span runs along min_lat.
            MapUtils.getDistanceBetween(com.get("min_lat"), com.get("min_lon"), com.get("min_lat"), com.get("max_lon"), resLon);

            // Element 0 is the distance in metres; the cast drops the fraction.
            int distanceLat = (int) resLat[0];//単位「m」
            int distanceLon = (int) resLon[0];

            //ミニマップのとき
            if (20001 == mapType) {

                // Scans from zoom 16.0 down to 0.0, where table lengths grow because each step
                // divides by a factor above 1.
                for (int i = (zoomSizeCount - 1); i >= 0; i--) {
                    //ピンのサイズを距離に加える
                    int disLat = (int) (distanceLat + zoomPinBeans.get(i).getPinHeight());
                    // The pin size at the same index is added to each span.
                    int disLon = (int) (distanceLon + zoomPinBeans.get(i).getPinWidth());

                    // A hit moves the result two entries below the entry whose length was too
                    // short, clamped to index 0.
                    int index = ((i - 2) >= 0 ? (i - 2) : 0);
                    if (zoomMiniBeans.get(i).getZoomYLength() < disLat) {
                        // The check lets a lower entry move the result again only if that entry's
                        // zoom is not below the current result. For example, if the 16.0 and 15.9
                        // entries are both too short, minZoom goes 16 → 15.8 → 15.7.
                        if (minZoom <= zoomMiniBeans.get(i).getZoomSize())
                            minZoom = zoomMiniBeans.get(index).getZoomSize();
                    }

                    if (zoomMiniBeans.get(i).getZoomXLength() < disLon) {
                        if (minZoom <= zoomMiniBeans.get(i).getZoomSize())
                            minZoom = zoomMiniBeans.get(index).getZoomSize();
                    }
                }
            } else if (20002 == mapType) {

                for (int i = (zoomSizeLargeCount - 1); i >= 0; i--) {
                    //ピンのサイズを距離に加える
                    int disLat = (int) (distanceLat + zoomPinBeans.get(i).getPinHeight());
                    int disLon = (int) (distanceLon + zoomPinBeans.get(i).getPinWidth());

                    // The large table steps back three entries instead of two.
                    int index = ((i - 3) >= 0 ? (i - 3) : 0);
                    if (zoomLargeBeans.get(i).getZoomYLength() < disLat) {
                        if (minZoom <= zoomLargeBeans.get(i).getZoomSize())
                            minZoom = zoomLargeBeans.get(index).getZoomSize();
                    }

                    if (zoomLargeBeans.get(i).getZoomXLength() < disLon) {
                        if (minZoom <= zoomLargeBeans.get(i).getZoomSize())
                            minZoom = zoomLargeBeans.get(index).getZoomSize();
                    }
                }
            }
        }
        return minZoom;
    }

    /**
     * マーカーの中心を計算し、返す
     *
     * @param com1
     * @param zoomLevel
     * @return
     */
    public static LatLng getCenterOfMarkers(HashMap<String, Double> com1, float zoomLevel) {
        // com1 must hold all four keys, as marshalLatLngOfMarkers leaves them; the midpoint is
        // kept to 14 decimals.
        BigDecimal minLat = BigDecimal.valueOf(com1.get("min_lat"));
        BigDecimal minLon = BigDecimal.valueOf(com1.get("min_lon"));

        BigDecimal diffLat = BigDecimal.valueOf(com1.get("max_lat")).subtract(minLat);
        BigDecimal diffLon = BigDecimal.valueOf(com1.get("max_lon")).subtract(minLon);

        BigDecimal centerLat = minLat.add(diffLat.divide(BigDecimal.valueOf(2), 14, BigDecimal.ROUND_HALF_UP));
        BigDecimal centerLon = minLon.add(diffLon.divide(BigDecimal.valueOf(2), 14, BigDecimal.ROUND_HALF_UP));

//ズームレベルに従ってLatLngのlat軸を変える
        for (int i = (zoomSizeLargeCount - 1); i >= 0; i--) {
            // The loop bound is the large table's size, while the lookup uses zoomPinBeans; both
            // have 161 entries. The float comparison must match exactly, which holds for zooms
            // taken from getZoomLevel, and with no match the latitude is not shifted. At 16.0 the
            // shift is 22.9376 / 2^16 ≈ 0.00035, so a centre of 35.1 becomes about 35.10035.
            if (zoomLevel == zoomPinBeans.get(i).getZoomSize()) {
                centerLat = centerLat.add(BigDecimal.valueOf(zoomPinBeans.get(i).getPinLongitude()));
                break;
            }
        }


        return new LatLng(centerLat.setScale(14, BigDecimal.ROUND_HALF_UP).doubleValue(), centerLon.setScale(14, BigDecimal.ROUND_HALF_UP).doubleValue());

    }

    /**
     * 地図の表示範囲(緯度経度の上下左右)と中心位置を取得する
     *
     * @param gMap
     * @param vExpand
     * @return
     */
    public static MapLocationDataBean getMapArea(GoogleMap gMap, boolean vExpand) {


        /**
         * 「現在右端表示位置」「現在上端表示位置」「現在左端表示位置」「現在下端表示位置」
         * 「現在中心位置」
         * が重要
         */
        MapLocationDataBean locationData = new MapLocationDataBean();

        Projection proj = gMap.getProjection();
        VisibleRegion vReg = proj.getVisibleRegion();
        // The southwest and northeast corners give left and bottom, and right and top.
        locationData.left = vReg.latLngBounds.southwest.longitude;
        locationData.top = vReg.latLngBounds.northeast.latitude;
        locationData.right = vReg.latLngBounds.northeast.longitude;
        locationData.bottom = vReg.latLngBounds.southwest.latitude;


        if (vExpand) {
            // Expanding first means the margins below come from the expanded bean.
            locationData = calcVirtualExpandMap(locationData);
        }
        double hh = locationData.getMapHeight();
        double hw = locationData.getMapWidth();

        //上、左、下、右の順番でデータスポットの範囲を設定する
        //端に余裕を持たせる
        locationData.spotDataTop = (locationData.top + hh);
        locationData.spotDataLeft = (locationData.left - hw);
        locationData.spotDataBottom = (locationData.bottom - hh);
        locationData.spotDataRight = (locationData.right + hw);


        CameraPosition cameraPos = gMap.getCameraPosition();
        // centerX is a longitude and centerY a latitude, both taken from the camera target.
        locationData.centerX = (cameraPos.target.longitude);
        locationData.centerY = (cameraPos.target.latitude);

        return locationData;
    }


    /**
     * 2点間の距離を単位付きの文字列で返す
     *
     * @param startLatitude
     * @param startLongitude
     * @param endLatitude
     * @param endLongitude
     * @return
     */
    public static String getDistanceUnit(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        String distance;
        float[] db = new float[3];
        // Only element 0, the distance in metres, is read.
        getDistanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, db);


        //四捨五入して単位を付ける
        distance = calcDistance(db[0]);
        return distance;
    }

    /**
     * 2点間の距離(メートル)をdbに格納する
     *
     * @param startLatitude
     * @param startLongitude
     * @param endLatitude
     * @param endLongitude
     * @param db
     */
    public static void getDistanceBetween(double startLatitude, double startLongitude, double endLatitude, double endLongitude, float db[]) {
        // Location.distanceBetween writes metres to db[0], and the initial and final bearings to
        // db[1] and db[2] when the array is that long.
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, db);
    }


    public static String calcDistance(float distance) {
        BigDecimal dis = BigDecimal.valueOf(distance);

        //整数部の桁数
        int scala = dis.precision() - dis.scale();
        String s = null;

        if (scala <= 3) {
            // Rounds half up to whole metres, so 999.5 shows as 1000m.
            s = "" + dis.setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + "m";
        } else if (scala >= 4) {
            // Converts to kilometres to one decimal, half up, so 1234.5 becomes 1.2.
            BigDecimal dis_km = dis.divide(BigDecimal.valueOf(1000), 1, BigDecimal.ROUND_HALF_UP);//単位ｋｍで四捨五入
            if (scala == 4) {
                // Four or five digits keep one decimal: 1234.5 shows as 1.2km and 20000 as 20.0km.
                s = "" + dis_km.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "km";
            } else if (scala == 5) {
                s = "" + dis_km.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "km";
            } else if (scala == 6) {
                // Six to eight digits drop the decimal, so 250000.0 gives 250.0 and then 250km.
                s = "" + dis_km.setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + "km";
            } else if (scala == 7) {
                s = "" + dis_km.setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + "km";
            } else if (scala == 8) {
                s = "" + dis_km.setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + "km";
            } else if (scala >= 9) {
                // Nine or more integer digits always show the fixed text 99999km.
                s = "" + "99999" + "km";
            }

        }

        return s;

    }

    /**
     * 地図ビューよりも縦に広い検索エリア（緯度経度）を計算し、返す
     *
     * @param data
     * @return
     */
    public static MapLocationDataBean calcVirtualExpandMap(MapLocationDataBean data) {
        // Widens top and bottom by the same margin; left and right are unchanged, and the given
        // bean is modified and returned.
        BigDecimal top = BigDecimal.valueOf(data.top);
        BigDecimal bottom = BigDecimal.valueOf(data.bottom);

        BigDecimal diff = (top.subtract(bottom));
        // The latitude span divided by 150 gives a per-unit latitude.
        BigDecimal oneDpLat = diff.divide(BigDecimal.valueOf(150), 14, BigDecimal.ROUND_HALF_UP);

        BigDecimal fullHeight = BigDecimal.valueOf(DisplayUtils.getPxToDp(DisplayUtils.height - DisplayUtils.navigationbarHeight));
        fullHeight = fullHeight.divide(BigDecimal.valueOf(2), 14, BigDecimal.ROUND_HALF_UP);

        // Half the screen height without the navigation bar, in dp, times that unit gives the
        // margin. For example, top 35.02, bottom 35.00 and 640 dp give 0.02 / 150 × 320 ≈ 0.04267,
        // so about 35.0627 and 34.9573.
        fullHeight = oneDpLat.multiply(fullHeight);

        BigDecimal newTop = top.add(fullHeight);
        BigDecimal newBottom = bottom.subtract(fullHeight);

        data.top = newTop.doubleValue();
        data.bottom = newBottom.doubleValue();

        return data;
    }
}
