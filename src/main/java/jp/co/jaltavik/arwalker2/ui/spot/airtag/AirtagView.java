/*
 * Draws an augmented-reality tag image for each spot over the camera view, and maps a screen tap
 * back to a spot. Spot beans passed to setSpotInfoBeanList are turned into Airtag objects in
 * onDraw, but only once setDencity and then setCameraViewAngle have made the screen distance and
 * density positive. Each draw works in stages. First every tag is projected with
 * Airtag.calcDisplayPoint and sorted by distance. The near and far size thresholds are then
 * rescaled from the farthest placed spot. Up to 20 tags that touch the canvas are kept in
 * nearDispInfoList, and these are drawn with overlap avoidance. getTaginfo and getTagPosition read
 * nearDispInfoList, so they reflect the most recent draw.
 */
package jp.co.jaltavik.arwalker2.ui.spot.airtag;

import android.app.LoaderManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.location.Location;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.ui.utility.DisplayUtils;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * スポットのエアタグ表示用ビュー
 */
public class AirtagView extends BaseAirView {
    /**
     * NEAR_DISTANCE and FAR_DISTANCE just below are overwritten by each selectDrawAirtag pass.
     * Being static, their values are shared by every instance of this view.
     */
    private static final String LOG_TAG = AirtagView.class.getSimpleName();
    /** ニアー表示とする距離[m] */
    private static int NEAR_DISTANCE = 1000;
    /** ファー表示とする距離[m] */
    private static int FAR_DISTANCE = 2000;
    /**
     * Candidates are sorted by ascending distance before this cap is applied, so the tags kept are
     * the nearest ones on screen.
     */
    private static final int MAX_TAG_COUNT = 20; // 最大画面表示数
    /** 再描画する移動距離の閾値[m] */
    private static final int REFRESH_DISTANCE_THRESHOLD = 5;

    /** カメラのスクリーン距離 */
    private double sclean_distance = 0;
    /** 画面表示密度(1mm当たりのdot数) */
    private float density = 0;
    /** 表示画面横サイズ */
    private int widthPixels = 0;
    /** 表示画面縦サイズ */
    private int heightPixels = 0;
    /** キャンバスの横サイズ */
    private int canvasWidth = 0;
    /** キャンバスの縦サイズ */
    private int canvasHeight = 0;
    /** ニアータグの表示倍率 */
    private static final float NEAR_TAG_SCALE = 1.0f;
    /** ファータグの表示倍率 */
    private static final float FAR_TAG_SCALE = 0.75f;
    /** タグの横幅 */
    private int tagWidth = 0;
    /** タグの縦幅 */
    private int tagHeight = 0;

    // データ
    private ArrayList<Airtag> dispInfoList = null;  // 全スポットのタグ
    /**
     * Holds the tags chosen by the last onDraw. The list is only cleared and refilled, never
     * reassigned, so getTaginfo and getTagPosition always read the same list object.
     */
    private ArrayList<Airtag> nearDispInfoList = new ArrayList<Airtag>();    // 画面内に描画するタグ

    /**
     * Set by setSpotInfoBeanList. onDraw clears it only after the conversion to Airtag objects
     * succeeds; until then each draw retries the conversion.
     */
    private boolean dataChanged = false;
    /**
     * Set by invalidateAirtag. onDraw consumes it by invalidating the images of all tags, not only
     * the one spot that was named.
     */
    private boolean invalidateFlag = false;

    /**
     * 1インチあたりのミリメートル数
     */
    private static final float MILLIMETER_PER_INCH = 25.4f;

    /** 表示開始位置の倍率 */
    private static final float DRAW_START_OFFSET_LARGE = 0.5f;
    /** 表示開始位置の倍率 */
    private static final float DRAW_START_OFFSET_MIDDLE = 0.5f;
    /** 表示開始位置の倍率 */
    private static final float DRAW_START_OFFSET_SAMLL = 0.25f;
    LoaderManager mLoaderManager;

    /**
     * アクティビティからAirtagViewクラスのインスタンスを生成する
     */
    public AirtagView(Context context, int densityDpi, LoaderManager loaderManager) {
        super(context, densityDpi, loaderManager);

        this.context = context;
        mLoaderManager = loaderManager;

        dataChanged = false;

        // The decoded drawable is only checked and then recycled. The tag box size comes from the
        // fixed dp values below, not from the bitmap's pixel size.
        Bitmap base_tag = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.airtag);
        // 変更可能なビットマップに変換
        if (!base_tag.isMutable()) {
            base_tag = base_tag.copy(Bitmap.Config.ARGB_8888, true);
        }
        // The unscaled tag box of 130 x 96 dp. It is used for the on-screen test, the overlap
        // rectangles and the tap hit boxes.
        this.tagWidth = DisplayUtils.getDpToPx(130);
        this.tagHeight = DisplayUtils.getDpToPx(96);
        base_tag.recycle();
    }

    @Override
    public void release() {
        if (dispInfoList != null) {
            for (Airtag item : dispInfoList) {
                item.release();
            }
            dispInfoList.clear();
        }
        if (nearDispInfoList != null) {
            for (Airtag item : nearDispInfoList) {
                item.release();
            }
            nearDispInfoList.clear();
        }
        super.release();
    }

    /**
     * Does the same tag cleanup as release, but keeps the context and the base spot list so the
     * view can still draw. dispInfoList stays empty until setSpotInfoBeanList sets dataChanged
     * again.
     */
    public void releaseSpotData() {
        if (dispInfoList != null) {
            for (Airtag item : dispInfoList) {
                item.release();
            }
            dispInfoList.clear();
        }
        if (nearDispInfoList != null) {
            for (Airtag item : nearDispInfoList) {
                item.release();
            }
            nearDispInfoList.clear();
        }
    }

    /**
     * ディスプレイ密度計算の為に、表示エリアを取得
     * @param metrics ディスプレイ情報
     */
    public void setDencity(DisplayMetrics metrics) {
        // 1mm当たりのdot数を取得する
        this.density =  (float) metrics.densityDpi / MILLIMETER_PER_INCH;
        // widthPixels feeds the sclean_distance formula, so this method must run before
        // setCameraViewAngle.
        this.widthPixels = DisplayUtils.width;
        this.heightPixels = DisplayUtils.height - DisplayUtils.navigationbarHeight;
    }

    /**
     * カメラのスクリーン距離を計算
     */
    public void setCameraViewAngle(float horizontalViewAngle) {
        // Gives the screen distance in millimetres: half the screen width in mm divided by the
        // tangent of half the view angle. Example: 1080 px at 420 dpi is about 16.5 dots/mm, so
        // the screen is 65.3 mm wide. With a 60° view angle, 65.3 / (2 × tan 30°) ≈ 56.6.
        sclean_distance = (widthPixels / (2 * density * Math.tan(Math.toRadians(horizontalViewAngle / 2))));
        //リフレッシュ
        invalidate();
    }

    /**
     * デバイスの位置を設定
     */
    @Override
    public void changeDeviceLocation(Location location) {
        LogWrapper.v(LOG_TAG, "changeDeviceLocation (invaliateAirtagImage)");
        // A move of less than 5 m is ignored completely. deviceLocation is not updated and no
        // redraw is requested, so small GPS jitter leaves the tags unchanged.
        if (deviceLocation.distanceTo(location) >= REFRESH_DISTANCE_THRESHOLD) {
            // The base class stores the new location and requests a redraw. The next call then
            // marks every tag image invalid.
            super.changeDeviceLocation(location);
            // 一定距離移動したらタグ画像を作り直す
            invaliateAirtagImage();
        }
    }


    @Override
    public void setSpotInfoBeanList(ArrayList<SpotInfoBean> SpotInfoBeanList) {
        // The flag is set before the base call. It stays set even when the list is null and the
        // base ignores it, so the next draw rebuilds dispInfoList from the previous spotList.
        dataChanged = true;
        super.setSpotInfoBeanList(SpotInfoBeanList);
    }

    /**
     * Invalidates only the first tag whose spotId matches. invalidateFlag then makes the next
     * onDraw invalidate the images of every tag.
     */
    public void invalidateAirtag(String spotId) {
        invalidateFlag = true;
        if (dispInfoList != null) {
            for (Airtag item : dispInfoList) {
                if (item.getSpotInfoBean().getSpotId().equals(spotId)) {
                    item.invaliateAirtagImage();
                    break;
                }
            }
        }
    }
    /**
     * 描画
     */
    @Override
    public void onDraw(Canvas canvas) {
        // 既定のロジックを実行
        super.onDraw(canvas);

        // The base constructor gives deviceLocation a placeholder value, so this check mainly
        // waits for a spot list and the first camera orientation.
        if (deviceLocation == null || spotList == null || cameraCoord == null) {
            return;
        }
        if (spotList.size() == 0) {
            LogWrapper.d(LOG_TAG, "spot_list is 0.");
        } else {
            if (dataChanged) {
                // スポット情報を描画情報に変換
                // dataChanged stays set when the conversion failed, e.g. when
                // sclean_distance is still 0, so the conversion is retried on the next draw.
                if (changeSpotInfoBeanToDispInfo(deviceLocation, spotList)) {
                    dataChanged = false;
                }
            }
            // The dispInfoList check keeps the flag pending, rather than consuming it, until tags
            // exist.
            if (invalidateFlag && dispInfoList != null) {
                invalidateFlag = false;
                LogWrapper.v(LOG_TAG, "onDraw (invaliateAirtagImage)");
                // 画像取得をさせる
                invaliateAirtagImage();
            }

            // The canvas size is stored for selectDrawAirtag and for tap hit testing in
            // getTaginfo.
            canvasWidth = canvas.getWidth();
            canvasHeight = canvas.getHeight();

            // 表示開始位置X軸（画面中央）
            int xStartPointLarge = canvasWidth / 2;
            // 表示開始位置Y軸
            int yStartPointLarge = (int)(canvasHeight * DRAW_START_OFFSET_LARGE);

            //描画タグ選択
            ArrayList<Airtag> list = selectDrawAirtag(dispInfoList, deviceLocation);
            nearDispInfoList.clear();
            nearDispInfoList.addAll(list);
            // タグ描画
            drawAirTag(canvas, nearDispInfoList, xStartPointLarge, yStartPointLarge);
        }
    }

    /**
     * 描画タグを選択
     * 1.距離昇順
     * 2.画面内のもの最大MAX_TAG_COUNT件
     * @param dispInfoList 表示するデータ内容
     * @param location 座標
     * @return 描画対象のタグ一覧
     */
    private ArrayList<Airtag> selectDrawAirtag(ArrayList<Airtag> dispInfoList, Location location) {
        LogWrapper.d(LOG_TAG, "selectDrawAirtag:" + dispInfoList.size());
        // A tag counts as on screen when any one of its four corners lies inside this rectangle.
        // This keeps tags that are only partly visible.
        Rect canvas = new Rect(0, 0, canvasWidth, canvasHeight);
        ArrayList<Airtag> orderByYposList = new ArrayList<Airtag>();    // 表示位置を計算できたもの
        int xStartPointLarge = (int)(canvasWidth / 2);
        // The vertical centre matches DRAW_START_OFFSET_LARGE of 0.5 used by onDraw, so selection
        // and drawing place tags at the same origin.
        int yStartPointLarge = (int)(canvasHeight / 2);
        ArrayList<Airtag> result = new ArrayList<Airtag>();    // 画面内に入っているもの「MAX_TAG_COUNT」件まで格納
        Airtag dispInfo;
        // 表示位置を計算し、表示可能なものを抽出
        for (Airtag item : dispInfoList) {
            LogWrapper.d(LOG_TAG, "dispInfo:" + item.getSpotInfoBean().getSpotId());
            // When calcDisplayPoint returns false, the tag cannot be placed and is left out of
            // this frame.
            if (item.calcDisplayPoint(location, cameraCoord, canvasWidth,  sclean_distance, density)) {
                orderByYposList.add(item);
            }
        }

        // 距離昇順で並び替え
        sortDisplayInfo(orderByYposList, true);
        // The thresholds are rescaled from the farthest placed spot. Example with several spots,
        // farthest at 1500 m: FAR = 1500 × 1.1 = 1650 and NEAR = 825. With one spot at 300 m: FAR
        // = 630 and NEAR = 315, so that spot is drawn at full size. If no spot is placed, the
        // previous thresholds are kept.
        if (orderByYposList.size() != 0) {
            dispInfo = orderByYposList.get(orderByYposList.size() - 1);
            if (orderByYposList.size() > 1) {
                FAR_DISTANCE = (int) (dispInfo.getDistance(location) * MAX_DISTANCE_COEFFICIENT_MULTI);
            } else {
                FAR_DISTANCE = (int) (dispInfo.getDistance(location) * MAX_DISTANCE_COEFFICIENT_ONE);
            }
            NEAR_DISTANCE = FAR_DISTANCE / 2;

            for (Airtag item : orderByYposList) {
                // Uses the distance field cached on the tag, the same value the sort used.
                float distance = item.distance;
                float scale = getTagScale(distance);
                if (item.point != null) {
                    // 表示X位置
                    int drawX = xStartPointLarge + item.point.x;
                    // 表示Y位置
                    int drawY = yStartPointLarge - item.point.y;
                    // 表示サイズを調整(scaleを掛ける)
                    float tagWidthHalf = tagWidth * scale / 2;
                    float tagHeightHalf = tagHeight * scale / 2;
                    // Builds the scaled box centred on the projected point. y is subtracted
                    // because point.y grows upward while canvas y grows downward.
                    Rect newRect = new Rect(Math.round(drawX - tagWidthHalf), Math.round(drawY - tagHeightHalf), Math.round(drawX + tagWidthHalf), Math.round(drawY + tagHeightHalf));
                    // 画面内であれば描画対象に追加
                    if (canvas.contains(newRect.left, newRect.top) || canvas.contains(newRect.left, newRect.bottom) || canvas.contains(newRect.right, newRect.top) || canvas.contains(newRect.right, newRect.bottom)) {
                        // Once 20 tags are kept, the loop keeps running but adds no more.
                        if (result.size() < MAX_TAG_COUNT) {
                            result.add(item);
                        }
                    }
                }
            }
        }

        LogWrapper.d(LOG_TAG, "selectDrawAirtag end.:" + result.size());
        return result;
    }

    /**
     * タグ画像を描画
     * @param canvas 描画先キャンバス
     * @param displayInfoList データ
     * @param xStartPoint 横座標
     * @param yStartPoint 縦座標
     */
    private void drawAirTag(Canvas canvas, ArrayList<Airtag> displayInfoList, int xStartPoint, int yStartPoint){
        LogWrapper.v(LOG_TAG, "drawAirTag");
        if (canvas == null) {
            return;
        }
        if (displayInfoList == null) {
            return;
        }
        // イメージリスト
        ArrayList<Bitmap> imageList = new ArrayList<Bitmap>();
        int i = 0;
        // 画像を生成
        for (i = 0; i < displayInfoList.size(); i++) {
            Airtag airTagInfo = displayInfoList.get(i);
            // Every tag adds exactly one entry to imageList, either a bitmap or null, so index i
            // lines up with the tag in the draw loop below.
            if (airTagInfo.point != null) {
                // 表示X位置
                int drawX = xStartPoint + airTagInfo.point.x;
                // 表示Y位置
                int drawY = yStartPoint - airTagInfo.point.y;
                Bitmap image = null;
                try {
                    // If createTag throws, a null slot is stored. That tag is skipped when
                    // drawing, but later tags are still prepared.
                    image = airTagInfo.createTag(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogWrapper.e(LOG_TAG, e.toString());
                    imageList.add(null);
                    continue;
                }
                // A null image ends this method for the whole frame, including tags that were
                // already prepared.
                if (image == null) {
                    return;
                }
                float scale = getTagScale(airTagInfo.distance);
                // 画像のサイズを変更
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // The draw loop paints this scaled copy, not the image returned by createTag.
                Bitmap bitmap2 = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                imageList.add(bitmap2);
                // タグの表示位置(Rect)を記録（重なり回避用）
                float tagWidthHalf = tagWidth / 2f;
                float tagHeightHalf = tagHeight / 2f;
                airTagInfo.setTagRect(new Rect(Math.round(drawX - tagWidthHalf), Math.round(drawY - tagHeightHalf), Math.round(drawX + tagWidthHalf), Math.round(drawY + tagHeightHalf)));
                // 重なり回避処理・・・前方のタグと比較する
                Airtag comp = null;
                // Compares against every earlier, nearer tag in order. On each overlap, point.y is
                // raised to sit half the earlier box plus half of this box above the earlier tag.
                // The rectangle is rebuilt so later comparisons use the moved box. Example with 96
                // px boxes: an earlier tag at y 40 moves this one to 40 + 48 + 48 = 136.
                for (int c = 0; c < i; c++) {
                    comp = displayInfoList.get(c);
                    Rect compRect = comp.getTagRect();
                    if (compRect != null) {
                        Rect nowRect = airTagInfo.getTagRect();
                        if (Rect.intersects(nowRect, compRect)) {
                            float tmp_y = compRect.height() / 2f;
                            // 重なっている場合は前のタグの上にずらす
                            airTagInfo.point.y = Math.round(displayInfoList.get(c).point.y + tmp_y + tagHeightHalf);
                            drawY = yStartPoint - airTagInfo.point.y;
                            airTagInfo.setTagRect(new Rect(Math.round(drawX - tagWidthHalf), Math.round(drawY - tagHeightHalf), Math.round(drawX + tagWidthHalf), Math.round(drawY + tagHeightHalf)));
                        }
                    }
                }
            } else {
                imageList.add(null);
            }
        }
        // 一覧から画像を表示
        Airtag airTagInfo = null;
        // Draws from the farthest tag to the nearest, so nearer tags paint over farther ones.
        for (i = displayInfoList.size() - 1; i > -1; i--) {
            Bitmap image = null;
            airTagInfo = displayInfoList.get(i);
            if (airTagInfo.point != null) {
                // 表示X位置
                int drawX = xStartPoint + airTagInfo.point.x;
                // 表示Y位置
                int drawY = yStartPoint - airTagInfo.point.y;
                // Placement uses the scaled size, so the scaled bitmap is centred on the point.
                float scale = getTagScale(airTagInfo.distance);
                // 表示サイズを調整(scaleを掛ける)
                float tagWidthHalf = tagWidth * scale / 2f;
                float tagHeightHalf = tagHeight * scale / 2f;
                image = imageList.get(i);
                if (image != null) {
                    canvas.drawBitmap(image, (drawX - tagWidthHalf), (drawY - tagHeightHalf), null);
                }

            }
        }
        LogWrapper.v(LOG_TAG, "drawAirTag End");
    }

    /**
     * スケールを取得
     * @param distance Spotまで距離
     * @return スケール
     */
    private float getTagScale(float distance) {
        float scale = 0f;
        // Boundaries are inclusive: up to NEAR gives 1.0, up to FAR gives 0.75, and anything
        // beyond gives 0. Example with NEAR 825 and FAR 1650: 825 m gives 1.0, 826 m gives 0.75,
        // and 1700 m gives 0.
        if (distance <= NEAR_DISTANCE) {
            //描画対象（ニアー）
            scale = NEAR_TAG_SCALE;
        } else if (distance <= FAR_DISTANCE) {
            //描画対象（ファー）
            scale = FAR_TAG_SCALE;
        } else {
            //描画対象外
            scale = 0f;
        }
        return scale;
    }

    /**
     * 指定したタップ位置のタグ情報を取得
     * @param tap_x ユーザーがタップ時の横座標
     * @param tap_y ユーザーがタップ時の縦座標
     * @return スポット情報
     */
    public SpotInfoBean getTaginfo(float tap_x, float tap_y) {
        if (nearDispInfoList == null) {
            return null;
        }
        // Uses the same centre origin that onDraw draws from.
        return getTaginfo(nearDispInfoList, tap_x, tap_y, (int)(canvasWidth / 2f), (int)(canvasHeight * 0.5f));
    }

    /**
     * 指定したタップ位置のタグ情報を取得
     * @param displayInfoList 描画するデータ内容
     * @param tap_x ユーザーがタップ時の横座標
     * @param tap_y ユーザーがタップ時の縦座標
     * @param xPoint 横座標
     * @param yPoint 縦座標
     * @return スポット情報
     */
    private SpotInfoBean getTaginfo(ArrayList<Airtag> displayInfoList, float tap_x, float tap_y, int xPoint, int yPoint) {
        SpotInfoBean result = null;
        if (deviceLocation == null || displayInfoList == null) {
            return null;
        }
        // When hit boxes overlap, the spot with the smallest cached distance wins.
        float temp_distance = Float.MAX_VALUE;
        for (int i = 0; i < displayInfoList.size(); i++) {
            // The hit box is shifted down by the navigation bar height compared with where
            // drawAirTag centred the tag.
            Airtag displayInfo = displayInfoList.get(i);
            //タップ座標のタグを取得
            // 表示X位置
            int drawX = xPoint + displayInfo.point.x;
            // 表示Y位置
            int drawY = yPoint - displayInfo.point.y + DisplayUtils.navigationbarHeight;
            // デバイスからの距離
            float distance = displayInfo.getDistance(deviceLocation);
            // The box is scaled by a fresh distance to deviceLocation, while the winner is chosen
            // by the cached distance field.
            float scale = getTagScale(distance);
            // 表示サイズを調整(scaleを掛ける)
            float tagWidthHalf = tagWidth * scale / 2f;
            float tagHeightHalf = tagHeight * scale / 2f;
            Rect airtag_rect = new Rect(Math.round(drawX - tagWidthHalf), Math.round(drawY - tagHeightHalf), Math.round(drawX + tagWidthHalf), Math.round(drawY + tagHeightHalf));
            if (airtag_rect.contains(Math.round(tap_x), Math.round(tap_y))) {
                if (temp_distance > displayInfo.distance) {
                    temp_distance = displayInfo.distance;
                    result = displayInfo.getSpotInfoBean();
                    result.setRange(temp_distance);
                }
            }
        }
        return result;
    }

    /**
     * スポット情報を画面表示用のタグに変換
     * @param location デバイスの位置
     * @param SpotInfoBeanList スポット情報一覧
     */
    private boolean changeSpotInfoBeanToDispInfo(Location location, ArrayList<SpotInfoBean> SpotInfoBeanList) {
        boolean success = false;
        // The list is replaced before the checks, so a failed conversion leaves no tags and onDraw
        // retries while dataChanged stays true.
        dispInfoList = new ArrayList<Airtag>();
        // Needs positive sclean_distance and density, which requires setDencity and then
        // setCameraViewAngle. An empty bean list also counts as failure.
        if (location == null || SpotInfoBeanList == null || cameraCoord == null || sclean_distance <= 0 || density <= 0 || SpotInfoBeanList.size() == 0) {
            return success;
        }
        success = true;
        Airtag info = null;
        for (SpotInfoBean item : SpotInfoBeanList) {
            // Creates one Airtag per bean in input order. Duplicate beans give separate tags.
            info = new Airtag(item, densityDpi, mLoaderManager);
            dispInfoList.add(info);
        }
        return success;
    }

    /*
     * タグ画像を無効化
     */
    public boolean invaliateAirtagImage() {
        LogWrapper.v(LOG_TAG, "invaliateAirtagImage (invaliateAirtagImage)");
        if (dispInfoList != null) {
            for (Airtag item : dispInfoList) {
                item.invaliateAirtagImage();
            }
        }
        // Returns true whether or not any tags exist.
        return true;
    }

    /**
     * 描画情報を距離でソートする
     * @param ascendingOrder true=昇順、false=降順
     */
    private void sortDisplayInfo(ArrayList<Airtag> list, final boolean ascendingOrder) {
        // The comparator starts at 1 for ascending order or -1 for descending, flips the sign when
        // di2 is farther, and returns 0 when the distances are equal. Example in ascending order:
        // di1 at 100 m and di2 at 200 m gives -1, so the 100 m tag sorts first.
        Collections.sort(list, new Comparator<Airtag>() {
            @Override
            public int compare(Airtag di1, Airtag di2) {
                int ret = 1;
                if (ascendingOrder) {
                    ret = 1;
                } else {
                    ret = -1;
                }
                if (di2.distance > di1.distance) {
                    ret = ret * -1;
                } else if (di2.distance == di1.distance) {
                    ret = 0;
                }
                return ret;
            }
        });
    }

    /**
     * Returns the overlap rectangle recorded by the last draw, at unscaled size and with any
     * overlap shift applied. Returns null when the spot is not among the tags kept by that draw.
     */
    public Rect getTagPosition(String spotId) {
        Rect result = getTagPosition(nearDispInfoList, spotId);
        return result;
    }

    private Rect getTagPosition(ArrayList<Airtag> list, String spotId) {
        Rect rect = null;
        if (list != null) {
            for(Airtag item : list) {
                if (item.getSpotInfoBean().getSpotId().equals(spotId)) {
                    rect = item.getTagRect();
                    break;
                }
            }
        }
        return rect;
    }
}
