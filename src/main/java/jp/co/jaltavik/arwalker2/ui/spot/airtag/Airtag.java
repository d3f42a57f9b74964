/*
 * Represents one spot in the AR view. It builds a Location from the spot's latitude and longitude,
 * measures distance and bearing from the device, and projects the spot onto a virtual screen using
 * the camera's azimuth, pitch and roll, storing the result in point. createTag draws a tag bitmap
 * from a layout holding the spot's first image (taken from BitmapCacheUtils, or a placeholder),
 * its distance and its name. When the image is not cached, it asks the LoaderManager to load it,
 * with this object as the loader callback. Run a projection or calcDistance before createTag so
 * the distance text is current.
 */
package jp.co.jaltavik.arwalker2.ui.spot.airtag;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.ui.customview.CustomImageView;
import jp.co.jaltavik.arwalker2.ui.utility.AsyncTaskImageLoader;
import jp.co.jaltavik.arwalker2.ui.utility.BitmapCacheUtils;
import jp.co.jaltavik.arwalker2.ui.utility.DisplayUtils;
import jp.co.jaltavik.arwalker2.ui.utility.MapUtils;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilFile;
import jp.co.jaltavik.arwalker2.utility.UtilImage;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * Airtag自身を表すクラス
 */
public class Airtag implements LoaderManager.LoaderCallbacks<Bitmap>{

    private static final String LOG_TAG = Airtag.class.getSimpleName();

    /**
     * When null, spot_location stays null and both projection methods treat the spot as not
     * displayable.
     */
    private SpotInfoBean spotData = null;
    /**
     * Last rendered tag, reused by createTag until it is recycled or invalidated; projection
     * releases it when the spot leaves the camera's view.
     */
    private Bitmap tagImage = null;
    private Bitmap radarImage = null;

    public Location spot_location = null; // 座標
    public boolean isDestination = false; // 目的地フラグ

    /**
     * Screen offset from the last projection; null when the spot is not shown or when no
     * projection has run yet.
     */
    public Point point = null;
    /**
     * Metres from the device. Float.MAX_VALUE means not yet measured, or, after a projection, that
     * the spot is not shown.
     */
    public float distance = Float.MAX_VALUE;
    private Rect tag_rect = new Rect();
    /**
     * Forces the next createTag to re-render once; createTag clears it after every call.
     */
    private boolean invalidate = false;

    //SpotImage
    Context mContext;
    /**
     * Set only by the three-argument constructor. createTag calls restartLoader on it whenever the
     * image is missing from the cache, so it must be non-null then.
     */
    LoaderManager mLoaderManager;
    /**
     * imagePath and fileName are filled by createTag from the first spot image; fileName is the
     * cache key and is also passed to the loader.
     */
    String imagePath = null;
    String fileName = null;

    /**
     * コンストラクタ
     *
     * @param spotBean
     */
    public Airtag(SpotInfoBean spotBean) {
        spotData = spotBean;
        if (spotData != null) {
            spot_location = new Location("SpotLocation");
            spot_location.setAltitude(0); // 高度は設定しない
            spot_location.setLatitude(spotData.getLatitude());
            spot_location.setLongitude(spotData.getLongitude());
        }
    }

    /**
     * コンストラクタ
     * @param spotBean
     * @param density
     * @param loaderManager
     */
    public Airtag(SpotInfoBean spotBean,  int density,LoaderManager loaderManager) {

        spotData = spotBean;
        mLoaderManager = loaderManager;

        if (spotData != null) {
            spot_location = new Location("SpotLocation");
            spot_location.setAltitude(0); // 高度は設定しない
            spot_location.setLatitude(spotData.getLatitude());
            spot_location.setLongitude(spotData.getLongitude());
        }
    }

    /**
     * Afterwards spotData is null, so createTag and invaliateAirtagImage, which read it, must not
     * be called.
     */
    public void release() {
        spotData = null;
        UtilImage.releaseImage(radarImage);
        UtilImage.releaseImage(tagImage);
    }


    /**
     * Spot情報を示すSpotInfoBeanを取得する
     *
     * @return SpotInfoBean
     */
    public SpotInfoBean getSpotInfoBean() {
        return spotData;
    }

    /**
     * AirtagImageのキャッシュを破棄する
     */
    public void invaliateAirtagImage() {
        // Needs spotData to be non-null, since it reads the spot ID for logging.
        LogWrapper.d(LOG_TAG, "invaliateAirtagImage:" + spotData.getSpotId());
        invalidate = true;
    }

    /**
     * 目的地として設定
     */
    public void setDestination() {
        isDestination = true;
    }

    /**
     * 目的地を解除
     */
    public void clearDestination() {
        isDestination = false;
    }

    /**
     * タグの表示領域を設定する
     *
     * @param rect
     */
    public void setTagRect(Rect rect) {
        this.tag_rect = rect;
    }

    /**
     * タグの表示領域を取得する
     *
     * @return タグの表示領域
     */
    public Rect getTagRect() {
        return this.tag_rect;
    }

    /**
     * 引数の現在地からこのスポットの距離を求める
     *
     * @return 現在地とスポットの距離
     */
    public float getDistance(Location location) {
        // Location.distanceTo returns metres; spot_location must be non-null here.
        return location.distanceTo(this.spot_location);
    }

    /**
     * 方位角を取得する
     *
     * @return 方位角
     */
    public double getAzimuth(Location baseLocation, Location targetLocation) {
        // bearingTo gives degrees east of true north, converted here to radians.
        return Math.toRadians(baseLocation.bearingTo(targetLocation));
    }

    /**
     * カメラ方向を起点とした方位角を取得する
     *
     * @return カメラ方向を基準とした方位角
     */
    public double getAzimuth(Location location, float camera_azimuth) {
        // camera_azimuth is subtracted as it is, so it must be in radians; for a bearing of 90°
        // (1.571 rad) and a camera azimuth of 1.0 rad the result is 0.571 rad, which is to the
        // right of centre.
        double azimuth_r = getAzimuth(location, this.spot_location);
        return azimuth_r - camera_azimuth;
    }

    /**
     * 実平面座標へ投影
     *
     * @param deviceLocation                Locationオブジェクト
     * @param cc                            CameraCoordinatesオブジェクト
     * @param screenWidth                   スクリーン幅
     * @param scleanDistance                仮想スクリーンまでの距離
     * @param airtag_display_adjust_density 付箋拡大率
     * @return 表示対象の場合true
     */
    public boolean calcDisplayPoint(Location deviceLocation, CameraCoordinates cc,
                                 int screenWidth, double scleanDistance, float airtag_display_adjust_density) {

        // Reset first so that a spot that is not shown leaves point null and distance at
        // Float.MAX_VALUE.
        this.point = null;
        this.distance = Float.MAX_VALUE;

        boolean isDisplayPonit = true;

        // 軸の数値を取得
        if (this.spot_location == null) {

            UtilImage.releaseImage(tagImage);

            isDisplayPonit = false;

        } else {

            this.distance = getDistance(deviceLocation);
            double theta2 = getAzimuth(deviceLocation, cc.getAzimuth());

            // A negative cosine means the spot is more than 90° away from the camera direction,
            // i.e. behind the viewer; for example theta2 = 2.0 rad gives cos ≈ -0.42.
            if (Math.cos(theta2) < 0.0) {
                isDisplayPonit =false;
                UtilImage.releaseImage(tagImage);
            } else {

                // dx is the sideways offset in metres, and dy is the forward depth scaled by
                // screenWidth/scleanDistance. Together they make wx equal to
                // scleanDistance·tan(theta2). Example: distance 100, theta2 0.3, screenWidth 1000,
                // scleanDistance 500 gives dx 29.55, dy 191.07 and wx ≈ 154.7, which equals
                // 500·tan(0.3). The zero checks return 0 instead of dividing by zero.
                double dx = this.distance * Math.sin(theta2);
                double dy = (scleanDistance == 0) ? 0
                        : (screenWidth * (this.distance * Math.cos(theta2))
                        / scleanDistance);
                double wx = (dy == 0) ? 0 : screenWidth * dx / dy;
                double wy;
                double rx;
                double ry;

                double theta_y = cc.getPitch();
                // Vertical offset depends only on pitch, so every spot gets the same wy regardless
                // of its own position.
                wy = -Math.tan(-theta_y) * scleanDistance;

                double theta_z = cc.getRoll();

                // Rotates (wx, wy) by -roll to follow device tilt; with roll 0, rx = wx and ry =
                // wy.
                rx = Math.cos(-theta_z) * wx + Math.sin(-theta_z) * wy;
                ry = -Math.sin(-theta_z) * wx + Math.cos(-theta_z) * wy;

                this.point = new Point();
                // Scaled by the tag density factor and truncated toward zero to whole pixels.
                this.point.x = (int) (rx * airtag_display_adjust_density);
                this.point.y = (int) (ry * airtag_display_adjust_density);
            }
        }
        return isDisplayPonit;
    }

    /**
     * 実平面座標へ投影(スポットの表示アルゴリズム修正対応版)
     *
     * @param deviceLocation                LocationBean
     * @param cc
     * @param scleanDistance                スクリーンまでの距離(m)
     * @param airtag_display_adjust_density 付箋拡大率
     */
    public void calcDisplayPoint2(Location deviceLocation,
                                  CameraCoordinates cc, double scleanDistance,
                                  float airtag_display_adjust_density) {

        // Only point is reset at the start here; distance is overwritten below, or set to
        // Float.MAX_VALUE when the spot is behind the camera.
        this.point = null;

        // 軸の数値を取得
        if (this.spot_location == null) {

            UtilImage.releaseImage(tagImage);

        } else {

            this.distance = getDistance(deviceLocation);

            double theta2 = getAzimuth(deviceLocation, cc.getAzimuth());

            LogWrapper.d(LOG_TAG, "theta:" + Math.toDegrees(theta2));

            if (Math.cos(theta2) < 0.0) {

                this.distance = Float.MAX_VALUE;
                UtilImage.releaseImage(tagImage);

            } else {

                // Computes scleanDistance·tan(theta2) directly, the same value calcDisplayPoint
                // reaches through dx and dy, and needs no screen width.
                double wx = scleanDistance * Math.tan(theta2);
                double wy;
                double rx;
                double ry;

                double theta_y = cc.getPitch();
                wy = -Math.tan(-theta_y) * scleanDistance;

                double theta_z = cc.getRoll();

                rx = Math.cos(-theta_z) * wx + Math.sin(-theta_z) * wy;
                ry = -Math.sin(-theta_z) * wx + Math.cos(-theta_z) * wy;

                this.point = new Point();
                this.point.x = (int) (rx * airtag_display_adjust_density);
                this.point.y = (int) (ry * airtag_display_adjust_density);
            }
        }
    }

    /**
     * Airtag画像を取得する
     *
     * @return Airtag画像
     */
    public Bitmap createTag(Context context) {

        Bitmap bmp = null;

        mContext = context;

        // Only the first image in the list is used; spotData must be non-null here.
        ArrayList<SpotImageBean> imglist = spotData.getSpotImageList();
        if (imglist.size() > 0) {
            SpotImageBean spotImageBean = imglist.get(0);
            this.imagePath = spotImageBean.getImage();

            // ファイル名が固定されていないので、パスからファイル名を抜き出す
            URL url;
            try {
                // The cache key is the last segment of the URL path, so "/img/spot/a.jpg" gives
                // "a.jpg". If the URL is malformed, fileName keeps its previous value.
                url = new URL(this.imagePath);
                String path = url.getPath();
                String[] pathList = path.split("/");
                this.fileName = pathList[pathList.length - 1];

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        // キャッシュに画像が無い場合は画像読み込み
        if (BitmapCacheUtils.getBitmapCache(this.fileName) == null) {
            // The spot ID serves as the loader ID, so it must parse as an int; restartLoader
            // replaces any existing loader with that ID. createTag reads only the cache, so a
            // loaded image appears only when a later render finds it there.
            mLoaderManager.restartLoader(Integer.parseInt(spotData.getSpotId()), null, this);
        }

        // Re-renders only when there is no bitmap, it was recycled, or it was invalidated;
        // otherwise the old tag is reused even if the distance has changed.
        boolean isLoad = shouldLoadTag();

        if (isLoad == true || this.invalidate == true) {

            LogWrapper.d(LOG_TAG, "createTag");

            this.tagImage = loadAirtagImage(context);

        } else {
            LogWrapper.v(LOG_TAG, "not createTag");
        }

        this.invalidate = false;

        if(tagImage != null) {
            // Returns a mutable copy so the caller can recycle it without affecting tagImage.
            bmp = this.tagImage.copy(tagImage.getConfig(), true);
        }

        return bmp;
    }

    public static String createExternalPath(Context context) {

        File filesDir = context.getExternalFilesDir(null);
        String filePath = filesDir.getPath();

        return filePath;
    }

    /**
     * True when nothing has been rendered yet or the kept bitmap has been recycled.
     */
    private boolean shouldLoadTag() {
        if (tagImage != null) {
            return tagImage.isRecycled();
        }
        return true;
    }

    /**
     * Airtag画像の生成
     *
     * @return Airtag画像
     */
    private Bitmap loadAirtagImage(Context context) {

        Bitmap getDrawableData = null;
        try {

            // Inflated with no parent and never attached, so measurement and layout are done by
            // hand below.
            RelativeLayout tag = (RelativeLayout) LayoutInflater.from(context).inflate(
                    R.layout.layout_airtag, null);

            tag.setBackgroundResource(R.drawable.airtag_back);
            CustomImageView cImgView = (CustomImageView) tag
                    .findViewById(R.id.airtag_image);
            TextView distaceText = (TextView) tag
                    .findViewById(R.id.airtag_distance);
            TextView nameText = (TextView) tag.findViewById(R.id.airtag_name);

            // Uses the loaded spot image if it is cached, otherwise a placeholder drawable.
            if (BitmapCacheUtils.getBitmapCache(this.fileName) != null) {
                cImgView.setImageBitmap(BitmapCacheUtils.getBitmapCache(this.fileName));
                cImgView.setTag("ORIGINAL");
            } else {
                cImgView.setImageResource(R.drawable.dummy_spot_image);
                cImgView.setTag("ORIGINAL");
            }

            // Uses the current distance field, so that field must be set before rendering.
            distaceText.setText(MapUtils.calcDistance(distance));
            nameText.setText(spotData.getName());

            // The drawing cache captures the laid-out view as a bitmap.
            tag.setDrawingCacheEnabled(true);

            // タグの領域
            tag.layout(0, 0, DisplayUtils.getDpToPx(130), DisplayUtils.getDpToPx(96));
            // スポット画像部
            cImgView.layout(DisplayUtils.getDpToPx(2), DisplayUtils.getDpToPx(2), DisplayUtils.getDpToPx(128), DisplayUtils.getDpToPx(74));
            // 距離部
            distaceText.layout(DisplayUtils.getDpToPx(88), DisplayUtils.getDpToPx(2), DisplayUtils.getDpToPx(128), DisplayUtils.getDpToPx(17));
            // スポット名部
            nameText.layout(DisplayUtils.getDpToPx(2), DisplayUtils.getDpToPx(54), DisplayUtils.getDpToPx(128), DisplayUtils.getDpToPx(74));

            // Copied so the bitmap survives after the drawing cache is turned off on the next
            // line.
            getDrawableData = Bitmap.createBitmap(tag.getDrawingCache());

            tag.setDrawingCacheEnabled(false);

        } catch (Exception e) {
            // On any failure this returns null, so createTag stores null in tagImage and returns
            // null.
            LogWrapper.e(LOG_TAG, e.toString());
            e.printStackTrace();
        }

        return getDrawableData;
    }

    public Bitmap getRadarpointImage(Context context) {

        // Loaded once on first request and kept for later calls.
        if (this.radarImage == null) {
            this.radarImage = readRadarMark(context);
        }

        return this.radarImage;
    }

    /**
     * レーダーマーク画像
     *
     * @return Bitmap
     */
    private Bitmap readRadarMark(Context context) {
        Bitmap img = null;
        try {

            img = UtilFile.resourcesToBmp(context, R.drawable.img_rademark);

        } catch (Exception e) {
            e.printStackTrace();
            LogWrapper.e(LOG_TAG, e.toString());

        }
        return img;
    }


    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        // A loader is created unless both the path and the file name are empty.
        if(TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(fileName)){
            return null;
        }
        return new AsyncTaskImageLoader(mContext, imagePath, fileName);
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap bmp) {

    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {

    }

    /**
     * Updates only the distance, without projecting the spot.
     */
    public void calcDistance(Location LocationBean) {
        this.distance = getDistance(LocationBean);
    }
}
