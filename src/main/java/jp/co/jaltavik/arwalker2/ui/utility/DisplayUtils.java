/*
 * Measures the default display and keeps the results in public static fields that any class can
 * read. It also offers static helpers that convert between pixels and dp and that scale lengths by
 * ratios. Constructing an instance stores the context and its resources in static fields, and
 * initDisplayMetrics then fills in density, width, height, menuHeight and the bar heights.
 * getPxToDp reads density, so it needs initDisplayMetrics to have run first; getDpToPx reads the
 * stored resources, so it needs the constructor to have run first.
 */
package jp.co.jaltavik.arwalker2.ui.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.math.BigDecimal;

/**
 * <p>
 * 画面制御クラス
 * </p>
 *
 */
public class DisplayUtils {

    /**
     * 画面密度
     */
    public static double density;

    /**
     * 画面高さ
     */
    public static int height;

    /**
     * 端末メニュー部分高さ
     */
    public static int menuHeight;

    /**
     * Display解像度(dpi)
     */
    public static int mDensity;

    /**
     * 端末ディスプレイの大きさ
     */
    public static DisplayMetrics dm;

    /**
     * 画面幅
     */
    public static int width;

    /**
     * ステータスバー(OS操作部)高さ
     */
    public static int statusbarHeight;

    /**
     * ナビゲーションバー高さ
     */
    public static int navigationbarHeight;

    /**
     * アプリケーションコンテキスト
     */
    private static Context context;

    /**
     * リソース
     */
    private static Resources resouces;

    /**
     * コンストラクタ
     */
    public DisplayUtils(Context context) {
        // This field is static, so the most recently constructed instance decides which context
        // every static helper and every later initDisplayMetrics call uses.
        DisplayUtils.context = context;
        resouces = context.getResources();
    }

    /**
     * 画面情報初期化
     */
    public void initDisplayMetrics() {

        //ディスプレイマネージャーの生成
        final WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        //ディスプレイの取得
        final Display display = wm.getDefaultDisplay();

        //ディスプレイサイズの取得用
        dm = new DisplayMetrics();

        display.getMetrics(dm);

        //ディスプレイ解像度
        getDisplayDensity(dm);

        //statusbar,navigationbarを取得
        getOutsideViewSize();

        // getOutsideViewSize has to run before this block, because height subtracts
        // statusbarHeight.
        final Point size = new Point();
        display.getSize(size);
        width = size.x;//幅

        //ステータスバーサイズを考慮する
        height = size.y - statusbarHeight;//高さ

        // The integer division happens first, so a height of 1824 gives 182 * 7 = 1274 rather than
        // 1276.8.
        menuHeight = (height / 10) * 7;

    }

    /**
     * ディスプレイ密度取得
     */
    public void getDisplayDensity(DisplayMetrics dm) {
        mDensity = dm.densityDpi;
        density = this.getDensity(mDensity);
    }

    /**
     * 機器の画面解像度から～ＤＰｉの内部限界密度を取得
     *
     * @param diviceDensity
     * @return float
     */
    public float getDensity(int diviceDensity) {

        final BigDecimal oMedium = BigDecimal.valueOf(DisplayMetrics.DENSITY_MEDIUM);
        final BigDecimal bigValue = BigDecimal.valueOf(diviceDensity);

        // Divides densityDpi by the 160 dpi baseline and rounds half-up to two decimals, so 480
        // gives 3.00 and 213 gives 1.33125, stored as 1.33.
        return bigValue.divide(oMedium, 2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 外周サイズ取得
     */
    @SuppressWarnings("unused")
    public void getOutsideViewSize() {
        int res_statusId = 0;
        int res_navigationId = 0;
        final Resources resources = context.getResources();

        res_statusId = resources.getIdentifier("status_bar_height", "dimen", "android");
        res_navigationId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        // Both heights are set only when both ids are found. Otherwise the fields keep their
        // earlier values, which start at 0, and height then equals the full display height.
        if (res_statusId > 0 && res_navigationId > 0) {
            statusbarHeight = resources.getDimensionPixelSize(res_statusId);
            navigationbarHeight = resources.getDimensionPixelOffset(res_navigationId);
        }

    }

    /**
     * 画面解像度からDpに変換
     *
     * @param originPixel
     * @return int
     */
    public static int getPxToDp(int originPixel) {

        final BigDecimal oPixel = BigDecimal.valueOf(originPixel);
        final BigDecimal oDensity = BigDecimal.valueOf(density);
        // Rounds px / density half-up to a whole number, so 100 px at density 1.33 gives 75.19 and
        // returns 75. While density is still 0, the BigDecimal division throws
        // ArithmeticException.
        final BigDecimal resultDp = oPixel.divide(oDensity, 0, BigDecimal.ROUND_HALF_UP);

        return resultDp.intValue();
    }

    /**
     * Dpから画面解像度に変換
     *
     * @param dp
     * @return int
     */
    public static int getDpToPx(int dp) {
        // Uses the stored resources' own display metrics rather than dm, so the result does not
        // depend on initDisplayMetrics.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resouces.getDisplayMetrics());
    }


    /**
     * 画面縦横比からリサイズ
     *
     * @param originLength
     * @param originRatio
     * @param targetRatio
     * @return int
     */
    public static int getRatioLength(int originLength, int originRatio, int targetRatio) {

        final BigDecimal oLength = BigDecimal.valueOf(originLength);
        final BigDecimal oRatio = BigDecimal.valueOf(originRatio);
        final BigDecimal tRatio = BigDecimal.valueOf(targetRatio);
        // Keeps six decimals until the final half-up rounding. For example, 1080 with ratio 16 and
        // target 9 gives 67.5 * 9 = 607.5, returned as 608. An originRatio of 0 makes the division
        // throw ArithmeticException.
        final BigDecimal divideLength = oLength.divide(oRatio, 6, BigDecimal.ROUND_HALF_UP);

        return divideLength.multiply(tRatio).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * 親と、素材とで比率計算
     *
     * @param parentLength
     * @param materialLength
     * @return float
     */
    public static float getRatio(int parentLength, int materialLength) {

        float resultRatio = 1.0f;

        // A zero on either side returns 1.0 instead of dividing, so a zero material length cannot
        // throw.
        if (parentLength == 0 || materialLength == 0) {
            return resultRatio;

        }

        final BigDecimal pLength = BigDecimal.valueOf(parentLength);
        final BigDecimal mLength = BigDecimal.valueOf(materialLength);
        // Divides parent by material and keeps six decimals, so 300 and 400 give 0.75.
        resultRatio = pLength.divide(mLength, 6, BigDecimal.ROUND_HALF_UP).floatValue();

        return resultRatio;

    }

}
