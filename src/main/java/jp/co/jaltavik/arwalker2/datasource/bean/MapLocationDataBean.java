package jp.co.jaltavik.arwalker2.datasource.bean;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 地図情報データクラス
 * 地図左上角の緯度/経度(left/top)、地図右下角の緯度/経度(right/bottom)、
 * 中央位置の経度/緯度(centerX/centerY)を保存する
 */
public class MapLocationDataBean implements Serializable{

    /** 地図左上角の緯度 */
    public double top;

    /** 地図左上角の経度 */
    public double left;

    /** 地図右下角の緯度 */
    public double bottom;

    /** 地図右下角の経度 */
    public double right;

    /** 中央スポット緯度 */
    public double centerY;

    /** 中央スポット経度 */
    public double centerX;

    /** スポットデータ左上角緯度 */
    public double spotDataTop;

    /** スポットデータ左上角の経度 */
    public double spotDataLeft;

    /** スポットデータ右下角の緯度 */
    public double spotDataBottom;

    /** スポットデータ右下角の経度 */
    public double spotDataRight;

    /**
     * 地図左上角LatLng対象を取得
     * @return LatLng
     */
    public LatLng getLeftTop() {
        // LatLng takes latitude first, so top, a latitude, precedes left, a longitude. Swapping
        // them would silently transpose the corner.
        return new LatLng(top, left);
    }

    /**
     * 地図左上角の緯度と経度を設定
     * @param leftTop LatLng
     */
    public void setLeftTop(LatLng leftTop) {
        // A null leftTop throws NullPointerException before either field is written.
        this.top = leftTop.latitude;
        this.left = leftTop.longitude;
    }

    /**
     * 地図右下角LatLng対象を取得
     * @return LatLng
     */
    public LatLng getRightBottom() {
        return new LatLng(bottom, right);
    }

    /**
     * 地図右下角の緯度と経度を設定
     * @param rightBottom LatLng
     */
    public void setRightBottom(LatLng rightBottom) {
        this.bottom = rightBottom.latitude;
        this.right = rightBottom.longitude;
    }

    /**
     * 地図中央スポット経度/緯度対象を取得
     * @return LatLng
     */
    public LatLng getCenterSpot() {
        // centerY holds latitude and centerX holds longitude, so Y goes first in the LatLng.
        return new LatLng(centerY, centerX);
    }

    /**
     * 地図中央スポット経度/緯度対象を設定
     * @param centerSpot LatLng
     */
    public void setCenterSpot(LatLng centerSpot) {
        this.centerY = centerSpot.latitude;
        this.centerX = centerSpot.longitude;
    }

    /**
     * スポット表示する左上角の緯度と経度を設定
     * @param spotDataLeftTop LatLng
     */
    public void setSpotDataLeftTop(LatLng spotDataLeftTop) {
        this.spotDataTop = spotDataLeftTop.latitude;
        this.spotDataLeft = spotDataLeftTop.longitude;
    }

    /**
     * スポット表示する左上角のLatLng対象を取得
     * @return LatLng
     */
    public LatLng getSpotDataLeftTop() {
        return new LatLng(spotDataTop, spotDataLeft);
    }

    /**
     * スポット表示する右下角の緯度と経度を設定
     * @param spotDataRightBottom LatLng
     */
    public void setSpotDataRightBottom(LatLng spotDataRightBottom) {
        this.spotDataBottom = spotDataRightBottom.latitude;
        this.spotDataRight = spotDataRightBottom.longitude;
    }

    /**
     * スポット表示する右下角のLatLng対象を取得
     * @return LatLng
     */
    public LatLng getSpotDataRightBottom() {
        return new LatLng(spotDataBottom, spotDataRight);
    }
    /**
     * 地図表示用の高さを取得
     * @return 地図表示用の高さ
     */
    public double getMapHeight() {
        // Height is the absolute latitude difference in degrees, for example top 35.70 and bottom
        // 35.68 give 0.02.
        return getLength(left, top, right, bottom, true);
    }

    /**
     * 地図表示用の幅を取得
     * @return 地図表示用の幅
     */
    public double getMapWidth() {
        // Width is the absolute longitude difference in degrees, taken directly, so a box crossing
        // the 180th meridian gives almost 360 instead of a small span.
        return getLength(left, top, right, bottom, false);
    }

    /**
     * スポット表示用の高さを取得
     * @return スポット表示用の高さ
     */
    public double getSpotDataHeight() {
        return getLength(spotDataLeft, spotDataTop, spotDataRight, spotDataBottom, true);
    }

    /**
     * スポット表示用の幅を取得
     * @return スポット表示用の幅
     */
    public double getSpotDataWidth() {
        return getLength(spotDataLeft, spotDataTop, spotDataRight, spotDataBottom, false);
    }

    /**
     * 地図/スポット表示用の高さ/幅を計算
     * @param left 左上角の経度
     * @param top 左上角の緯度
     * @param right 右下角の経度
     * @param bottom 右下角の緯度
     * @param isHeight 表示高さか幅かのフラッグ
     * @return 表示高さ/幅
     */
    private double getLength(double left, double top, double right, double bottom,
                            boolean isHeight) {
        if (isHeight) {
            // abs makes the result independent of which corner holds the larger value, so swapped
            // corners give the same length.
            return Math.abs(bottom - top);
        } else {
            return Math.abs(right - left);
        }
    }

    /**
     * 2つのMapLocationDataBeanは同じであるを判断する
     * @param obj 比較するMapLocationDataBeanを指定
     * @return 2つのMapLocationDataBeanは同じであるの場合true、違う場合false。
     */
    @Override
    public boolean equals(Object obj) {
        // hashCode is overridden alongside equals, so equal instances hash the same in a HashMap
        // or HashSet.
        boolean equal = false;
        if (obj instanceof MapLocationDataBean) {
            MapLocationDataBean object = (MapLocationDataBean) obj;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, so all ten
            // coordinates must match exactly, with no tolerance.
            if ((Double.compare(this.left, object.left) == 0)
                    && (Double.compare(this.top, object.top) == 0)
                    && (Double.compare(this.right, object.right) == 0)
                    && (Double.compare(this.bottom, object.bottom) == 0)
                    && (Double.compare(this.spotDataTop, object.spotDataTop) == 0)
                    && (Double.compare(this.spotDataLeft, object.spotDataLeft) == 0)
                    && (Double.compare(this.spotDataBottom, object.spotDataBottom) == 0)
                    && (Double.compare(this.spotDataRight, object.spotDataRight) == 0)
                    && (Double.compare(this.centerX, object.centerX) == 0)
                    && (Double.compare(this.centerY, object.centerY) == 0)) {

                equal = true;
            }
        }

        return equal;
    }

    /**
     * equalsで比較する座標からハッシュ値を計算
     * @return ハッシュ値
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new double[] {left, top, right, bottom, spotDataTop, spotDataLeft,
                spotDataBottom, spotDataRight, centerX, centerY});
    }
}
