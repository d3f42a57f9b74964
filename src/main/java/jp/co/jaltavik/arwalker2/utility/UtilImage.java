package jp.co.jaltavik.arwalker2.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Bitmap resize, rotate and compose helpers.
 */
public class UtilImage {
    public static final int ROTATE_0 = 0;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    /**
     * Resizes a bitmap to the given size.
     *
     * @param bmpSrc    bitmap to resize.
     * @param width     target width.
     * @param height    target height.
     *
     * @return resized bitmap, null on invalid input.
     */
    public static Bitmap resizeImage(Bitmap bmpSrc, int width, int height) {
        Bitmap bmpRet = null;

        // A zero target size returns null; negative sizes are not filtered here.
        if ((bmpSrc != null) && ((width != 0) && (height != 0))) {
            // Separate x and y ratios, so the aspect ratio is not kept. Example: 200x100 to
            // 100x100 gives 0.5 and 1.0.
            float rsz_ratio_w = (float) width / (float) bmpSrc.getWidth();
            float rsz_ratio_h = (float) height / (float) bmpSrc.getHeight();

            //  Scale matrix
            Matrix rsz_matrix = new Matrix();
            rsz_matrix.postScale(rsz_ratio_w, rsz_ratio_h);

            bmpRet = Bitmap.createBitmap(bmpSrc, 0, 0, bmpSrc.getWidth(), bmpSrc.getHeight(), rsz_matrix, true);
        }

        return bmpRet;
    }

    /**
     * Resizes a bitmap by a scale factor. The source is recycled when a new bitmap is created.
     *
     * @param bmpSrc  bitmap to resize.
     * @param scale   scale factor.
     *
     * @return resized bitmap, or the source itself when the scale is 1.
     */
    public static Bitmap resizeImage(Bitmap bmpSrc, float scale) {
        // Exact float comparison: only a scale of exactly 1 returns the same object without
        // recycling.
        if (scale != 1.0f) {
            Bitmap bmpRet = resizeImage(bmpSrc, Math.round(bmpSrc.getWidth() * scale), Math.round(bmpSrc.getHeight() * scale));
            // The source is recycled even when the resize returned null, so callers must use only
            // the return value.
            if (bmpRet != bmpSrc) {
                bmpSrc.recycle();
            }
            return bmpRet;
        }
        return bmpSrc;
    }

    /**
     *  Draws the layer bitmap over the base bitmap, fitted to the base's aspect ratio.
     *  The layer is recycled afterwards.
     *
     * @param base    bitmap drawn onto
     * @param layer   bitmap drawn on top
     * @param width   source width of the layer
     * @param height  source height of the layer
     */
    public static void synthesisPictures(Bitmap base, Bitmap layer, int width, int height) {
        if (base == null) {
            return;
        }
        if (layer == null) {
            return;
        }
        if (width <= 0 || height <= 0) {
            return;
        }

        Canvas canvas = new Canvas(base);
        try {

            int drawSizeW = width;
            int drawSizeH = height;
            int drawPosX = 0;
            int drawPosY = 0;

            int dstW = base.getWidth();
            // Aspect ratios of source and base are compared as floats; with ints, 1920/1080 and
            // 1280/720 would both truncate to 1.
            int dstH = base.getHeight();

            // Source is wider than the base: bands above and below
            if((((float)drawSizeW / (float)drawSizeH) > ((float)dstW / (float)dstH))){


                // The whole source is drawn; the destination height is reduced instead.
                // Example: source 1920x1080 on base 1000x1000 is drawn 1000x562 in the base.
                // The vertical offset centers it inside the base.
                drawPosY = (int)((dstH - ((float)drawSizeH * (float)dstW / (float)drawSizeW))/2.0);

                if(drawPosY < 0)drawPosY = 0;

            }else{
                // Otherwise bands left and right
                drawPosX = (int)((dstW - ((float)drawSizeW * (float)dstH / (float)drawSizeH))/2.0);


                if(drawPosX < 0)drawPosX = 0;

            }

            LogWrapper.d("UtilImage", "Size srcW:" +drawSizeW + ", srcH:" +drawSizeH);
            LogWrapper.d("UtilImage", "Size dstXorg:" +drawPosX + ", dstYorg:" + drawPosY);
            LogWrapper.d("UtilImage", "Size dstW:" +dstW + ", dstH:" + dstH);

            Rect src1 = new Rect(0, 0, drawSizeW, drawSizeH);
            // The destination is the base inset by the offset on both sides, so the layer keeps
            // its aspect ratio and is centered in the base.
            Rect dst1 = new Rect(drawPosX, drawPosY, dstW - drawPosX, dstH - drawPosY);

            canvas.drawBitmap(layer, src1, dst1, null);

            // The layer is recycled only after a successful draw; on OutOfMemoryError it stays
            // alive and the caller still owns it.
            layer.recycle();

        }catch (OutOfMemoryError e){
            LogWrapper.e("UtilImage", "We have no memory to synthesis.");
        }
    }

    /**
     *  Draws the layer bitmap over the base bitmap at the given offset.
     *  The layer is recycled afterwards.
     *
     * @param base          bitmap drawn onto
     * @param layer         bitmap drawn on top
     * @param offsetWidth   x offset
     * @param offsetHeight  y offset
     */
    public static void synthesisPicturesOffset(Bitmap base, Bitmap layer, int offsetWidth, int offsetHeight) {
        if (base == null) {
            return;
        }
        if (layer == null) {
            return;
        }


        Canvas canvas = new Canvas(base);
        try {


            canvas.drawBitmap(layer, offsetWidth, offsetHeight, null);

            layer.recycle();

        }catch (OutOfMemoryError e){
            LogWrapper.e("UtilImage", "We have no memory to synthesis.");
        }
    }

    /**
     *  Draws the layer bitmap over the base bitmap at the given offset without recycling the layer.
     *
     * @param base          bitmap drawn onto
     * @param layer         bitmap drawn on top
     * @param offsetWidth   x offset
     * @param offsetHeight  y offset
     */
    public static void synthesisPicturesOffsetNoRecycle(Bitmap base, Bitmap layer, int offsetWidth, int offsetHeight) {
        if (base == null) {
            return;
        }
        if (layer == null) {
            return;
        }


        Canvas canvas = new Canvas(base);
        try {


            canvas.drawBitmap(layer, offsetWidth, offsetHeight, null);



        }catch (OutOfMemoryError e){
            LogWrapper.e("UtilImage", "We have no memory to synthesis.");
        }
    }



    /**
     * Rotates a bitmap.
     *
     * @param bmp          bitmap to rotate.
     * @param orientation  (ROTATE_0 - ROTATE_270)
     * @return rotated bitmap, or the original one for other angles or on out of memory
     */
    public static Bitmap imageRotate(Bitmap bmp, int orientation){
        Bitmap czBmp = bmp;
        if(bmp == null){
            return null;
        }
        // Only 90, 180 and 270 rotate; 0 and any other value return the input bitmap unchanged.
        if ((orientation == ROTATE_90) || (orientation == ROTATE_180) || (orientation == ROTATE_270)) {
            int loadBmpWidth = bmp.getWidth();
            int loadBmpHeight = bmp.getHeight();

            Matrix matrix = new Matrix();

            matrix.postRotate(orientation);

            try{
                // The source is not recycled, so after a rotation both bitmaps are alive and the
                // caller must release the original.
                czBmp = Bitmap.createBitmap(bmp, 0, 0, loadBmpWidth, loadBmpHeight, matrix, true);
            }catch (OutOfMemoryError e){
                //Return the orgBmp.
                return czBmp;
            }
        }
        return czBmp;
    }

    /**
     * Recycles a bitmap if it is not recycled yet.
     *
     * @param bmp    bitmap to release.
     * @return always true
     */
    public static boolean releaseImage(Bitmap bmp){
        LogWrapper.d("releaseImage", "releaseImage start");
        if ( bmp == null){
            LogWrapper.d("releaseImage", "bmp == null");
            return true;
        }
        if ( bmp.isRecycled() ){
            LogWrapper.d("releaseImage", "bmp.isRecycled()");
            return true;
        }
        bmp.recycle();
        LogWrapper.d("releaseImage", "releaseImage end");
        return true;
    }

}
