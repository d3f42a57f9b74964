package jp.co.jaltavik.arwalker2.datasource.bean;

/**
 * The class is not Serializable, unlike the beans above, so it cannot be put into a Bundle or
 * Intent as a Serializable extra.
 */
public class MapPinZoomBean {

    /** 画面の拡大率 */
    private float zoomSize;

    /** スポット名称背景画像の幅 */
    private float pinWidth;

    /** スポット名称背景画像の高さ */
    private float pinHeight;

    /** スポット名称背景画像の経度 */
    private double pinLongitude;

    /**
     * コンストラクタ
     */
    public MapPinZoomBean() {
        // The explicit zeroes repeat the Java defaults, so a new instance reports zoom 0 and a
        // zero-sized pin until it is set.
        zoomSize = 0;
        pinWidth = 0;
        pinHeight = 0;
        // Only the longitude of the pin is kept, so any code that also needs a latitude must get
        // it elsewhere.
        pinLongitude = 0;
    }

    /**
     * zoomSizeを取得
     * @return zoomSize
     */
    public float getZoomSize() {
        return zoomSize;
    }

    /**
     * zoomSizeを設定
     * @param zoomSize 設定するzoomSize
     */
    public void setZoomSize(float zoomSize) {
        this.zoomSize = zoomSize;
    }

    /**
     * pinWidthを取得
     * @return pinWidth
     */
    public float getPinWidth() {
        return pinWidth;
    }

    /**
     * pinWidthを設定
     * @param pinWidth 設定するpinWidth
     */
    public void setPinWidth(float pinWidth) {
        this.pinWidth = pinWidth;
    }

    /**
     * pinHeightを取得
     * @return pinHeight
     */
    public float getPinHeight() {
        return pinHeight;
    }

    /**
     * pinHeightを設定
     * @param pinHeight 設定するpinHeight
     */
    public void setPinHeight(float pinHeight) {
        this.pinHeight = pinHeight;
    }

    /**
     * pinLongitudeを取得
     * @return pinLongitude
     */
    public double getPinLongitude() {
        return pinLongitude;
    }

    /**
     * pinLongitudeを設定
     * @param pinLongitude 設定するpinLongitude
     */
    public void setPinLongitude(double pinLongitude) {
        this.pinLongitude = pinLongitude;
    }

}
