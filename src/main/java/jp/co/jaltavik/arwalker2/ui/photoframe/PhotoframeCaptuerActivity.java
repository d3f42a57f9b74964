package jp.co.jaltavik.arwalker2.ui.photoframe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ContentType;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.datasource.db.DatabaseFactory;
import jp.co.jaltavik.arwalker2.datasource.file.PhotoframeFileManager;
import jp.co.jaltavik.arwalker2.datasource.helper.PhotoframeDataHelper;
import jp.co.jaltavik.arwalker2.ui.BaseActivity;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.arwalker2.utility.UtilFile;
import jp.co.jaltavik.arwalker2.utility.UtilImage;
import jp.co.jaltavik.arwalker2.utility.UtilShare;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

public class PhotoframeCaptuerActivity extends BaseActivity {
    
    private final String LOG_TAG = PhotoframeCaptuerActivity.class.getSimpleName();
    public static final String INTENT_GROUP_ID = "group_id";
    public static final String INTENT_FILE_PATH = "file_path";
    public static final String INTENT_FRAME_ID = "frame_id";
    public static final String INTENT_CAMERA_FACING = "camera_facing";
    public static final String INTENT_HASH_TAG = "hash_tag";

    private final int SAVE = 0;
    private final int SHARE = 1;
    private final int AUTO_SAVE = 2;
    
    private String mHashtag = "";
    private String group_id;
    private String image_path;
    private String frame_id;
    private int camera_facing = 0;
    private File tempFile = null;
    
    private int targetPictureWidth = 0;
    private int targetPictureHeight = 0;

    private Rect backImageRect = new Rect();
    private String savedImagePath = "";
    
    private PhotoframeBean frame = null;
    private boolean init_frame_image = false;
    private boolean buttonValidFlag = false;
    private boolean pausingFlag = false;

    private Analytics mAnalytics = null;

    /**
     * Back key flag.
     * <pre>
     * Set when the back key is pressed down.
     * The back key is handled on key up only while this flag is set.
     * </pre>
     */
    private boolean backkey_down_flg = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoframe_capture);
        
        // Initialize of instance of DatabaseFactory
        DatabaseFactory db_factory = DatabaseFactory.getInstance();
        db_factory.setContext(getApplicationContext());

        Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			group_id = extras.getString(INTENT_GROUP_ID);
			image_path = extras.getString(INTENT_FILE_PATH);
			frame_id = extras.getString(INTENT_FRAME_ID);
			camera_facing = extras.getInt(INTENT_CAMERA_FACING,0);
			mHashtag = extras.getString(INTENT_HASH_TAG,"");
            LogWrapper.d(LOG_TAG, "image_path : " + image_path);
            LogWrapper.d(LOG_TAG, "frame_id : " + frame_id);
            LogWrapper.d(LOG_TAG, "camera_facing : " + camera_facing);
        }
		mAnalytics = new Analytics(this);
		mAnalytics.setScreenName(this, ScreenName.PHOTO_CAPTURE);
		initalize(group_id, frame_id, image_path);
	}

	@Override
    public void onResume() {
        super.onResume();
        // Buttons are enabled again whenever the screen returns. This also clears any disabled
        // state left over from an earlier action.
        buttonValidFlag = true;
        pausingFlag = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This flag only ever goes from false to true here. initalize resets it to false.
		if(!init_frame_image) {
			init_frame_image = true;
		}
	}

	@Override
	public void finish() {
	    // If the temporary file exists, delete it.
		if(tempFile != null && tempFile.exists()) {
			UtilFile.deleteFile(tempFile);
		}
		super.finish();
	}

	@Override
	public void onPause() {
	    pausingFlag = true;
	    super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the displayed bitmap so the view no longer holds on to the decoded image after
		// the activity is destroyed.
		ImageView img = (ImageView)findViewById(R.id.view_capture_image);
		img.setImageBitmap(null);
	}
	
	private void initalize(String group_id, String frame_id, String image_path) {
		// The frame is dereferenced right away, so the group and frame ids passed in the intent
		// must match a stored frame.
		frame = getFrameData(group_id, frame_id);
		LogWrapper.i(LOG_TAG, "getPhotoframeId() : "+frame.getPhotoframeId());
		LogWrapper.i(LOG_TAG, "getImage() : "+frame.getImage());
		
		savedImagePath = "";
		init_frame_image = false;
		
		// In the auto_save mode, creates the adjusted image because of the image is saved to the local in advance.
		// In particular, only normal case, created image (if the change of the language occurs, no image created)
		if (!CheckLocale.changedLanguage(this)
			&& shouldSaveImage(AUTO_SAVE) == true) {
			LogWrapper.d(LOG_TAG, "to save Image." );
			
			// Save image
			boolean result = saveImage();
			if (result) {
			    // Display image
				setCaptureImage(savedImagePath, R.id.view_capture_image);
			}
		}
	}
	
    /**
     * Judge whether or not the saving process.
     * <pre>
     *   ・In save mode, do save process.
     *   ・In share or auto_save mode, do save process only if no saved image file exists yet.
     *   ・Otherwise, do save process.
     * </pre>
     * @param modeFrag SAVE, SHARE, and AUTO_SAVE
     * @return true if the image should be saved
     */
    private boolean shouldSaveImage(int modeFrag) {
        boolean shouldSave;

        if (modeFrag == SAVE) {
            shouldSave = true;
            LogWrapper.d(LOG_TAG, "shouldSaveImage SAVE " + shouldSave);
        } else if (modeFrag == SHARE || modeFrag == AUTO_SAVE) {
            if (savedImagePath.equals("")) {
                shouldSave = true;
                LogWrapper.d(LOG_TAG, "shouldSaveImage SHARE or AUTO_SAVE " + shouldSave);
            } else {
                File file = new File(savedImagePath);
                if(file.exists()) {
                    shouldSave = false;
                    LogWrapper.d(LOG_TAG, "shouldSaveImage SHARE or AUTO_SAVE " + shouldSave);
                } else {
                    shouldSave = true;
                }
            }
        } else {
            shouldSave = true;
            LogWrapper.d(LOG_TAG, "shouldSaveImage " + shouldSave);
        }

        return shouldSave;
    }

    /**
     * Synthesis picture and save image file.
     * @return Success(true), or Failure(false)
     */
    private boolean saveImage() {
        LogWrapper.d(LOG_TAG, "---------- saveImage ----------");
        boolean rtn;
        Bitmap bmp;
        try {
            bmp =  synthesisPicture(frame);
        } catch (Exception e) {
            e.printStackTrace();
            LogWrapper.e(LOG_TAG, e.toString());
            savedImagePath = "";
            return false;
        }
        SaveImage svi = new SaveImage(this);
        String filePath = svi.getStoreCaptureImageFilePath();
        rtn = svi.storeCaptureImage(bmp, filePath);
        LogWrapper.d(LOG_TAG, "pictureSave :" + rtn);
        LogWrapper.d(LOG_TAG, "pictureSave :" + filePath);
        if (rtn) {
            savedImagePath = filePath;
            showSavePath(svi.getCaptureImageFileParentDirectory(), filePath);
        } else {
            savedImagePath = "";
        }

        // Enable button
        buttonValidFlag = true;
        LogWrapper.d(LOG_TAG, "---------- saveImage end ----------");
        // The composed bitmap is recycled here, after it has been stored, so it must not be used
        // after this line.
        bmp.recycle();
        return rtn;
    }
	
	
    /**
     * 撮影画像と指定をフォトフレーム合成する.
     * <pre>
     * 念のため、撮影画像がフロントカメラの場合、左右反転してから合成する
     * フレーム画像が縦frameなのに横長画像の場合、90度回転させてから合成する
     * <pre>
     * @param photoframeData フレーム情報
     * @return 合成画像
     * @exception 撮影画像取得時等あり
     */
    private Bitmap synthesisPicture(@NonNull PhotoframeBean photoframeData) throws Exception {
        LogWrapper.d(LOG_TAG, "---------- synthesisPicture ----------");
        
        int mode = photoframeData.getMode();
        
        // Buffer the captured image (crop off the black space)
        int picture_width = getResources().getInteger(R.integer.picture_width);
        int picture_height = getResources().getInteger(R.integer.picture_height);
        
        Bitmap base = UtilFile.getBitmap(image_path, picture_width, picture_height);
        base = base.copy(base.getConfig(), true);

        LogWrapper.d(LOG_TAG, "base.getWidth():"+base.getWidth());
        LogWrapper.d(LOG_TAG, "base.getHeight():"+base.getHeight());
        
        //If front camera, flip left and right
        if(camera_facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // getCameraId returns the last camera that matches the facing, or -1 if none matches.
            int cameraId = getCameraId(camera_facing);
            Camera.CameraInfo caminfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, caminfo);
            
            // Turns the sensor orientation into its complement within 0..359. Example: an
            // orientation of 270 gives (360 - 270) % 360 = 90, and 90 gives 270. Any other result,
            // such as 0 or 180, leaves the image as it is.
            int result = caminfo.orientation % 360;
            result = ( 360 - result ) % 360;

            switch (result) {
                case 90:
                    // 上下左右反転
                    base = UtilImage.resizeImage(base, base.getWidth() * -1 , base.getHeight() * -1);
                    break;
                case 270:
                    // 左右反転
                    base = UtilImage.resizeImage(base, base.getWidth() , base.getHeight());
                    break;
            }
        }
        
        // If the photograph is sideways, rotate the picture 90 degrees to match the portrait photo frame
        if (mode == 1 && base.getWidth() > base.getHeight()) {
            base = UtilImage.imageRotate(base, 90);
        } else if (mode == 0 && base.getWidth() > base.getHeight()) {
            base = UtilImage.imageRotate(base, 90);
        }
        
        // Compose the camera image per 9:16
        // Adjust the size of the photo according to the size of picture frame
        int wid = getResources().getInteger(R.integer.picture_height);
        int hei = getResources().getInteger(R.integer.picture_width);
        
        base = UtilImage.resizeImage(base, wid, hei);
        
        // Get the image path of the photo frame, synthesis frame image
        Bitmap framelayer = getPhotoframeImage(photoframeData);
        // Resize to be fit the size of screen, and synthesised the photo frame
        float scale = calcScale(wid, hei, framelayer.getWidth(), framelayer.getHeight(), false);
        LogWrapper.d(LOG_TAG, "synthesisPicturesOffset frame");
        framelayer = UtilImage.resizeImage(framelayer, scale);
        
        // Centres the scaled frame on the photo. Example: an output width of 1080 and a frame
        // width of 1000 give pos_x = (1080 - 1000) / 2 = 40. A frame that is larger than the photo
        // gives a negative offset.
        int pos_x = (int) ((wid - framelayer.getWidth()) / 2.0f);
        int pos_y = (int) ((hei - framelayer.getHeight()) / 2.0f);
        
        LogWrapper.d(LOG_TAG, "scale:"+scale);
        LogWrapper.d(LOG_TAG, "pos_x:"+pos_x);
        LogWrapper.d(LOG_TAG, "pos_y:"+pos_y);
        UtilImage.synthesisPicturesOffset(base, framelayer, pos_x, pos_y);
        
        LogWrapper.d(LOG_TAG, "---------- synthesisPicture end. ----------");
        return base;
    }
	
    /**
     * Get the descriptor of camera by camerafacing.
     * @param cameraFacing
     *          If CameraInfo.CAMERA_FACING_BACK get back camera
     *          If CameraInfo.CAMERA_FACING_FRONT get front camera
     * @return CameraId (-1 if there is no corresponding camera)
     */
    private int getCameraId(int cameraFacing) {
        // Stays -1 when no camera has the requested facing. When several cameras match, the
        // highest id wins.
        int rtn = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        
        for (int id = 0; id < numberOfCameras; id++) {
            // Check if camerafacing if the id of camera is same as the request
            int facing = getCameraFacing(id);
            if (facing == cameraFacing) {
                rtn = id;
            }
        }
        return rtn;
    }
    
    /**
     * Get the camerafacing of the camera corresponding to the id
     * @param cameraId
     * @return camerafacing of the camera
     */
    private int getCameraFacing(int cameraId) {
        Camera.CameraInfo caminfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, caminfo);
        return caminfo.facing;
    }
    
    /**
     * 合成するフォトフレームイメージをフォトフレームパスより取得する.
     * <pre>
     *  異常系はnullを返却
     *  </pre>
     * @param data フレーム情報
     * @return 合成するフォトフレームイメージ（イメージが不正でnull）
     */
    private Bitmap getPhotoframeImage(PhotoframeBean data) {
        PhotoframeFileManager fm = new PhotoframeFileManager();
        String url = data.getImage();
        String path = fm.createPhotoframePath(this, data.getGroupId(), data.getPhotoframeId(), url);
        File file = new File(path);
        Bitmap frame_image = null;
        LogWrapper.d(LOG_TAG, "path : "+path);
        if(file.exists()) {
            LogWrapper.d(LOG_TAG, "exists");
            frame_image = UtilFile.getBitmap(path);
        }
        return frame_image;
    }
	
    /**
     * Display the specified image path to the specified ImageView
     * @param filePath 設定したい画像のパス
     * @param resId 画像を設定するImageViewのID
     */
    private void setCaptureImage(String filePath, int resId) {
        LogWrapper.i(LOG_TAG, "filePath:"+filePath);
        // The file at filePath must decode to an image, because its height is read right away.
        Bitmap bm = UtilFile.getBitmap(filePath);
        LogWrapper.i(LOG_TAG, "img height:"+bm.getHeight());
        ImageView image = (ImageView)findViewById(resId);
        image.setImageBitmap(bm);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
	
    /** Show the save destination route in the Toast */
    private void showSavePath(String parent, String file_path) {
        String format = getString(R.string.toast_message_saved_the_captured_image);
        String msg = String.format(format, parent, file_path);
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
	
    private PhotoframeBean getFrameData(String groupId, String frameId) {
        PhotoframeDataHelper PhotoframeDataHelper = new PhotoframeDataHelper(getApplicationContext());
        return PhotoframeDataHelper.getPhotoframeDataFromId(groupId, frameId);
    }
	
    private void setTargetPictureSize(int width, int height) {
        targetPictureWidth = width;
        targetPictureHeight = height;
    }

    private boolean shouldRotate(PhotoframeBean frame) {
        boolean rotateFlag = false;
        int dispOrientation = Util.getScreenOrientation(this);
        if (dispOrientation == Configuration.ORIENTATION_PORTRAIT) {
            rotateFlag = true;
        } else {
            rotateFlag = false;
        }
       return rotateFlag;
    }
	
    /**
     * The image is turned by 270 degrees for a landscape screen and by 90 degrees for a portrait
     * screen, and only when its shape does not match the screen. Otherwise it is returned
     * unchanged.
     */
    private Bitmap tailoredRotateImage(Bitmap base) {
        boolean rotateFlag = false;
        int dispOrientation = Util.getScreenOrientation(this);
        if(dispOrientation == Configuration.ORIENTATION_LANDSCAPE && base.getWidth() < base.getHeight()){
            rotateFlag = true;
            LogWrapper.i(LOG_TAG, "orientation:" + dispOrientation);
        } else if(dispOrientation == Configuration.ORIENTATION_PORTRAIT && base.getWidth() > base.getHeight()){
            rotateFlag = true;
            LogWrapper.i(LOG_TAG, "orientation:" + dispOrientation);
        } else {
            LogWrapper.i(LOG_TAG, "orientation:" + dispOrientation);
        }
        if(rotateFlag && Util.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            base = UtilImage.imageRotate(base, 270);
            LogWrapper.i(LOG_TAG, "base_w:  "+base.getWidth());
            LogWrapper.i(LOG_TAG, "base_h:  "+base.getHeight());
        } else if(rotateFlag && Util.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
            base = UtilImage.imageRotate(base, 90);
            LogWrapper.i(LOG_TAG, "base_w:  "+base.getWidth());
            LogWrapper.i(LOG_TAG, "base_h:  "+base.getHeight());
        } else {
            LogWrapper.i(LOG_TAG, "base_w:  "+base.getWidth());
            LogWrapper.i(LOG_TAG, "base_h:  "+base.getHeight());
        }
        return base;
    }
	
    /**
     * Calculate the magnification ratio.
     * @param baseWidth 基準幅
     * @param baseHeight 基準高さ
     * @param targetWidth 対象幅
     * @param targetHeight 対象高さ
     * @param keepFlag 対象を90度回転して計算するか
     * @return 拡大率
     */
    private float calcScale(int baseWidth, int baseHeight, int targetWidth, int targetHeight, boolean keepFlag) {
        float rtn = 1.0f;
        if(keepFlag) {
            if( ( long)baseHeight * ( long )targetHeight > (long)baseWidth * (long)targetWidth) {
                rtn = (float)baseWidth / (float) targetHeight;
            } else {
                rtn = (float)baseHeight / (float) targetWidth;
            }
        } else {
            if((long)baseHeight * (long)targetWidth > (long)baseWidth * (long)targetHeight) {
    //          対象イメージを拡大
                rtn = (float)baseWidth / (float) targetWidth;
            } else {
    //          基準画像を拡大
                rtn = (float)baseHeight / (float) targetHeight;
            }
        }
        return rtn;
    }
	
    /**
     * Save image calculate the display range.
     * @param width Width
     * @param height Height
     */
    private void calcImageRect(int width, int height) {
        // Image of the resized size
        // Size of the x direction to generate a composite image, long side if the rotation matched length of the screen
        float scale = calcScale(width, height, targetPictureWidth, targetPictureHeight, false);

        // Recaluclate (to an integer by round the size considering the reduced magnification (rounded to the nearest integer))
        int backImageWidth = Math.round(targetPictureWidth * scale);
        int backImageHeight = Math.round(targetPictureHeight * scale);

        // Calculate the display area of the frame image
        backImageRect.top = (height - backImageHeight)/2;
        backImageRect.left = (width - backImageWidth)/2;
        backImageRect.bottom = backImageRect.top + backImageHeight;
        backImageRect.right = backImageRect.left + backImageWidth;
        LogWrapper.d(LOG_TAG, "表示領域 top:" + backImageRect.top + ", left:" + backImageRect.left);
        LogWrapper.d(LOG_TAG, "表示領域 right:" + backImageRect.right+ ", bottom:" + backImageRect.bottom);
    }

    /** Share button click event processing */
    public void onClickShare(View v) {
        // The share action is ignored after onPause and while another action is running.
        // buttonValidFlag is cleared first so that a repeated tap cannot start a second save.
        if (!pausingFlag && buttonValidFlag) {
            buttonValidFlag = false;

            if (shouldSaveImage(SHARE) == true) {
                LogWrapper.d(LOG_TAG, "to save Image.");
    
                boolean result = saveImage();
                if (result) {
                    intentShare(savedImagePath);
                }
            } else {
                // The image is already saved, so share the saved file
                intentShare(savedImagePath);
            }
            // The share tap is logged even when saving fails and nothing is shared.
            mAnalytics.logPhotoFrameEvent(ContentType.TAP_PHOTO_SHARE,
                frame.getPhotoframeName() + "_" + frame.getPhotoframeId());
        }
    }
	
    private void intentShare(String filePath) {
        String str = UtilShare.createShareText(getString(R.string.hash_tag_str), mHashtag);
        Intent intent = UtilShare.buildShareImageIntent(getApplicationContext(), filePath, str, tempFile);
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()){
            try {
                // Request code 70 is used for the share activity. Its result is not handled in
                // this class.
                startActivityForResult(intent, 70);
            } catch (ActivityNotFoundException e) {
                LogWrapper.e(LOG_TAG, e.toString(), e);
            }
            // In the case to share, tempFile is kept
            buttonValidFlag = true;
        } else {
            // No app can handle sharing, so discard the temporary file
            if (tempFile != null) {
                // The temporary file's whole parent folder is removed, and tempFile is cleared so
                // that finish does not try to delete it again. The buttons are enabled again
                // afterwards.
                UtilFile.deleteFile(tempFile.getParentFile());
                tempFile = null;
            }
            buttonValidFlag = true;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn = false;

        switch (keyCode) {
         case KeyEvent.KEYCODE_BACK:
         // Only the up event acts on the back key. A key up that arrives without its matching
         // down, for example one carried over from the previous screen, is consumed and ignored.
         backkey_down_flg = true; // While pressed, it waits for until the "occurrence of up"
             rtn = true;
         break;

         default:
             rtn = super.onKeyDown(keyCode, event);
         break;
     }

        return rtn;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean rtn = false;
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                LogWrapper.d(LOG_TAG,"onKeyUp");
                // buttonValidFlag guards against calling finish twice, for example when a back key
                // and a back button tap come close together.
                if (backkey_down_flg && buttonValidFlag) {
                    buttonValidFlag = false;
                    finish();
                    backkey_down_flg = false;
                }
                rtn = true;
                break;

            default:
                rtn = super.onKeyUp(keyCode, event);
                break;
        }

        return rtn;
    }
    
    /** Click event to go back to the photo frame list screen */
    public void onClickBack(View v) {
        if (buttonValidFlag) {
            buttonValidFlag = false;
            finish();
        }
    }

}
