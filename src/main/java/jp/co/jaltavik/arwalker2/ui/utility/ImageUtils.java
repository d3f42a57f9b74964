/*
 * Holds image aspect ratios for several screens as separate X and Y integers, plus static helpers
 * that scale lengths with BigDecimal rounding. getRatioLength converts a length on one side of a
 * ratio to the other side. getRatio gives a scale factor between two lengths, and
 * getImageBasePoint uses such a factor to split an image's excess height evenly.
 */
package jp.co.jaltavik.arwalker2.ui.utility;

import android.content.Context;

import java.math.BigDecimal;

public class ImageUtils {
    //詳細画面画像の比率(x/y)
    public static final int CHECKPOINT_ASPECT_RATIO_X = 14;
    /**
     * Each ratio is kept as two integers so the parts can be passed as originRatio and targetRatio
     * to getRatioLength.
     */
    public static final int CHECKPOINT_ASPECT_RATIO_Y = 3;//14:3

    //一覧画面画像の比率(x/y)
    public static final int LIST_ASPECT_RATIO_X = 14;
    public static final int LIST_ASPECT_RATIO_Y = 3;//14:3

    //マップ画面のスポット画像の比率(x/y)
    public static final int SPOT_MODAL_ASPECT_RATIO_X = 16;
    public static final int SPOT_MODAL_ASPECT_RATIO_Y = 9;//16:9

    //マップ画面の下部スポット画像の比率(x/y)
    public static final int SPOT_CELL_ASPECT_RATIO_X = 14;
    public static final int SPOT_CELL_ASPECT_RATIO_Y = 3;//14:3

    //スタンプラリー一覧画面のスポット画像の比率(x/y)
    public static final int STAMP_CELL_ASPECT_RATIO_X = 14;
    public static final int STAMP_CELL_ASPECT_RATIO_Y = 3;//14:3

    Context context;

    public ImageUtils(Context context) {
        this.context = context;
    }

    /**
     * The length is divided by originRatio to 6 decimals, multiplied by targetRatio, then rounded
     * half up. For example, (1080, 14, 3) gives 77.142857 × 3 = 231.428571, so 231. An originRatio
     * of 0 makes divide throw ArithmeticException.
     */
    public static int getRatioLength(int originLength, int originRatio, int targetRatio) {
        BigDecimal oLength = BigDecimal.valueOf(originLength);
        BigDecimal oRatio = BigDecimal.valueOf(originRatio);
        BigDecimal tRatio = BigDecimal.valueOf(targetRatio);

        BigDecimal divideLength = oLength.divide(oRatio, 6, BigDecimal.ROUND_HALF_UP);
        BigDecimal multiplyLength = divideLength.multiply(tRatio);
        multiplyLength = multiplyLength.setScale(0, BigDecimal.ROUND_HALF_UP);

        return multiplyLength.intValue();
    }


    /**
     * Gives parentLength / materialLength to 6 decimals, or 1 when either length is 0. For
     * example, 1080 and 720 give 1.5.
     */
    public static float getRatio(int parentLength, int materialLength) {
        float ratio = 1;
        if (parentLength != 0 && materialLength != 0) {
            BigDecimal pLength = BigDecimal.valueOf(parentLength);
            BigDecimal mLength = BigDecimal.valueOf(materialLength);
            BigDecimal divideLength = pLength.divide(mLength, 6, BigDecimal.ROUND_HALF_UP);
            ratio = divideLength.floatValue();
        }
        return ratio;
    }

    /**
     * Computes (imageHeight − frameHeight / ratio) / 2, rounded half up, and returns 0 for a ratio
     * of 0. For example, frame 231, image 400 and ratio 2 give (400 − 115.5) / 2 = 142.25, so 142.
     * The result is negative when frameHeight / ratio exceeds imageHeight.
     */
    public static int getImageBasePoint(int frameHeight, int imageHeight, float ratio) {
        int basePoint = 0;
        if(ratio != 0) {
            BigDecimal fHeight = BigDecimal.valueOf(frameHeight);
            BigDecimal iHeight = BigDecimal.valueOf(imageHeight);
            BigDecimal fiRatio = BigDecimal.valueOf(ratio);

            BigDecimal fHxxRatio = fHeight.divide(fiRatio, 10, BigDecimal.ROUND_HALF_UP);
            BigDecimal iHssRatio = iHeight.subtract(fHxxRatio);
            BigDecimal iHssRatioD2 = iHssRatio.divide(BigDecimal.valueOf(2), 0, BigDecimal.ROUND_HALF_UP);
            basePoint = iHssRatioD2.intValue();
        }
        return basePoint;
    }

}
