package jp.co.jaltavik.arwalker2.datasource.bean;

/**
 * The class is not Serializable, so it cannot be put into a Bundle or Intent as a Serializable
 * extra.
 */
public class MapZoomBean {

    /** 画面の拡大率 */
    private float zoomSize;

    /** 画面の横方向スクロール像数 */
    private int zoomXLength;

    /** 画面の縦方向スクロール像数 */
    private int zoomYLength;

    /**
     * コンストラクタ
     */
    public MapZoomBean() {
        // All values start at zero. zoomXLength and zoomYLength are ints, so fractional scroll
        // amounts are truncated by the caller before being stored.
        zoomSize = 0;
        zoomXLength = 0;
        zoomYLength = 0;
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
     * zoomXLengthを取得
     * @return zoomXLength
     */
    public int getZoomXLength() {
        return zoomXLength;
    }

    /**
     * zoomXLengthを設定
     * @param zoomXLength 設定するzoomXLength
     */
    public void setZoomXLength(int zoomXLength) {
        this.zoomXLength = zoomXLength;
    }

    /**
     * zoomYLengthを取得
     * @return zoomYLength
     */
    public int getZoomYLength() {
        return zoomYLength;
    }

    /**
     * zoomYLengthを設定
     * @param zoomYLength 設定するzoomYLength
     */
    public void setZoomYLength(int zoomYLength) {
        this.zoomYLength = zoomYLength;
    }
}
