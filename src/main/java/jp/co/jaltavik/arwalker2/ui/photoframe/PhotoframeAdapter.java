/*
 * Supplies ViewPager pages, one per PhotoframeBean in the list it was given. Each page is inflated
 * from layout_photoframe_content. It shows the frame bitmap read from the file path
 * PhotoframeFileManager builds and gets a GPS overlay based on the bean's saved state. The shared
 * field mMainLayout is the page that dispPhotoframe, changeGPSImage and getPrimaryView act on.
 * instantiateItem points it at each new page before using it, and setPrimaryItem points it at the
 * shown page. Page and map button clicks are forwarded to PhotoframeCallback. Because
 * getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page after list
 * edits.
 */
package jp.co.jaltavik.arwalker2.ui.photoframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.datasource.file.PhotoframeFileManager;
import jp.co.jaltavik.arwalker2.ui.customview.CustomImageView;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilFile;
import jp.co.jaltavik.arwalker2.utility.UtilImage;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * <pre>
 * 電子フォトフレーム用アダプター
 * </pre>
 */
public class PhotoframeAdapter extends PagerAdapter implements View.OnClickListener {
    /** ログ表示用Tag */
    private static final String LOG_TAG =  PhotoframeAdapter.class.getSimpleName();

    /**
     * Used to read the display size and to build frame file paths; release() clears it.
     */
    private Context mContext;

    // フォトフレームリスト
    private List<PhotoframeBean> mPhotoframeList = null;

    /**
     * Page view that the lookup methods act on: the newest page during instantiateItem, then the
     * shown one after setPrimaryItem.
     */
    private FrameLayout mMainLayout = null;

    // 電子フォトフレーム表示のカスタムビューのレイアウトインフレーター
    private LayoutInflater mInflater = null;
    // フレーム選択のコールバック
    private PhotoframeCallback mPhotoframeCallback = null;

    // カメラの種類
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    //ディスプレイの幅
    int mDiplayWidth = 0;

    /**
     * <pre>
     * コンストラクタ
     * </pre>
     *
     * @param context コンテキスト
     * @param list フレームリスト
     * @param ch Photoframeコールバック
     * @param cameraFacing カメラ種類
     */
    public PhotoframeAdapter(Context context, List<PhotoframeBean> list, PhotoframeCallback ch, int cameraFacing) {
        // The list is kept by reference, so add and setNewPhotoframeData change the same list
        // object the caller passed in.
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        this.mPhotoframeList = list;
        this.mPhotoframeCallback = ch;
        this.mCameraFacing = cameraFacing;
        // The width is read only once, here; a later change in display size won't resize the
        // overlay area.
        getDisplayInfo();
    }

    /* (非 Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Throws after release() because the list is then null.
        return mPhotoframeList.size();
    }

    /**
     * <pre>
     * ディスプレイの大きさを取得
     * </pre>
     *
     */
    @SuppressWarnings("deprecation")
    private void getDisplayInfo(){
        WindowManager wm = (WindowManager)mContext.getSystemService( Context.WINDOW_SERVICE );
        Display disp = wm.getDefaultDisplay();
        // Below API 13 the deprecated getWidth is used; from 13 on, getSize fills a Point and its
        // x is taken.
        if (Build.VERSION.SDK_INT < 13) {
            // APIレベル12以下
            LogWrapper.d(LOG_TAG,"API Level under 12");
            // disp.getWidth(), disp.getHeight()は現在は非推奨となっている。現在はgetSize()を使うべき!!
            mDiplayWidth = disp.getWidth();
        }else{
            // APIレベル13以上
            LogWrapper.d(LOG_TAG,"API Level over 13");
            Point size = new Point();
            disp.getSize( size );
            mDiplayWidth = size.x;
        }
        LogWrapper.i(LOG_TAG,"diplayWidth : "+mDiplayWidth);
    }

    /**
     * <pre>
     * フレームを追加する
     * </pre>
     *
     * @param data Photoframe情報
     */
    public void add(PhotoframeBean data) {
        // No notification is sent; the caller must call notifyDataSetChanged for the pager to show
        // the new page.
        mPhotoframeList.add(data);
    }

    /* (非 Javadoc)
     * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
     */
    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 表示するために対象となるViewを特定
        mMainLayout = (FrameLayout)mInflater.inflate(R.layout.layout_photoframe_content, null);

        // Photoframeの表示
        dispPhotoframe(position);

        // The map button is wired before changeGPSImage, which then only changes its visibility.
        Button buttonPhotoframeMap = (Button)mMainLayout.findViewById(R.id.btn_map_photoframe);
        buttonPhotoframeMap.setOnClickListener(this);

        // 前回の状態を取得する
        int gpsStatus = mPhotoframeList.get(position).getState().getGPSStatus();

        // 受け取った状態をViewに反映する
        changeGPSImage(gpsStatus);



        // コンテナに追加する
        container.addView(mMainLayout);

        // 呼び出し元に返す
        return mMainLayout;
    }

    /* (非 Javadoc)
     * @see android.support.v4.view.PagerAdapter#setPrimaryItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // ViewPager can call this again and again for the same page, so mainUIControl may run many
        // times without the page changing.
        mMainLayout = (FrameLayout)object;
        mPhotoframeCallback.mainUIControl();
        super.setPrimaryItem(container, position, object);
    }

    /* (非 Javadoc)
     * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    /* (非 Javadoc)
     * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // View does not override equals, so this is an identity check between the page and the
        // object instantiateItem returned.
        return view.equals(object);
    }

    @Override
    public int getItemPosition(Object object){
        // Telling the pager that every page is gone makes notifyDataSetChanged destroy and
        // re-inflate all pages, so replaced beans and new GPS states appear.
        return POSITION_NONE;
    }

    /**
     * <pre>
     * 現在表示中のビューを取得する
     * </pre>
     *
     * @return 表示中のレイアウト
     */
    public FrameLayout getPrimaryView(){
        return mMainLayout;
    }

    /**
     * <pre>
     * フレームの位置とデータをセットする
     * </pre>
     *
     * @param page フレーム位置
     * @param list ダウンロード済みフレームデータ
     */
    public void setNewPhotoframeData(int page, PhotoframeBean list) {
        // Throws IndexOutOfBoundsException if page is outside the list; the pager only shows the
        // change once notifyDataSetChanged runs.
        mPhotoframeList.set(page, list);
    }

    /**
     * <pre>
     * フレームリストをセットする
     * </pre>
     *
     * @param photoframeList フレームビーンリスト
     */
    public void setNewPhotoframeList(List<PhotoframeBean> photoframeList) {
        mPhotoframeList = photoframeList;
    }

    /**
     * <pre>
     * 選択されているフレームデータを取得する
     * </pre>
     *
     * @param page 選択されているフレームのindex
     * @return フレームデータ
     */
    public PhotoframeBean getCurrentPhotoframe(int page) {
        return mPhotoframeList.get(page);
    }

    /**
     * <pre>
     * カメラ種類をセットする
     * </pre>
     *
     * @param cameraFacing カメラ種類
     */
    public void setCameraFacing(int cameraFacing) {
        this.mCameraFacing = cameraFacing;
    }

    /**
     * <pre>
     * GPS状態をViewに表示する
     * </pre>
     *
     * @param gpsStatus GPS状態
     */
    public void changeGPSImage(int gpsStatus) {
        LogWrapper.d(LOG_TAG, "changeGPSImage:"+ gpsStatus);

        RelativeLayout uilayout = (RelativeLayout)mMainLayout.findViewById(R.id.photoframe_ui_view);
        ImageView gpsLockImage = (ImageView)mMainLayout.findViewById(R.id.image_gps_state);
        TextView outTextView = (TextView)mMainLayout.findViewById(R.id.view_out_of_gps_range);
        Button mapButton = (Button)mMainLayout.findViewById(R.id.btn_map_photoframe);

        // Multiplying before dividing keeps the integer result close to 4:3. For example, a width
        // of 1080 gives 4320/3 = 1440, and a width of 1000 gives 4000/3 = 1333.
        final int viewHight = 4*(mDiplayWidth)/3;

        LogWrapper.i(LOG_TAG,"viewHight : "+viewHight);

        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,viewHight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // View(BaseView)の全体のレイアウトを取得
        RelativeLayout view = (RelativeLayout)mMainLayout.findViewById(R.id.ui_view_back);
        view.setLayoutParams(lp);


        LogWrapper.i(LOG_TAG, "ChangeGPSImage. gpsStatus : "+ gpsStatus);

        // Statuses 0 and 3 hide the UI layer and remove the page click. Status 1 shows the lock
        // icon, the out-of-range text and the map button. Status 2 shows the unlock icon and the
        // open prompt and hides the map button. Both 1 and 2 make the page clickable. No case
        // makes the UI layer visible again, so once hidden it stays hidden on that page view. Any
        // other status only resizes the area.
        switch(gpsStatus) {
            case 0:
                // ＵＩを表示しない
                LogWrapper.i(LOG_TAG, "GPS_STATUS_NON");
                uilayout.setVisibility(View.INVISIBLE);
                mMainLayout.setOnClickListener(null);
                break;

            case 1:
                // ロック表示
                LogWrapper.i(LOG_TAG, "GPS_STATUS_LOCK");
                gpsLockImage.setImageResource(R.drawable.gps_lock);
                outTextView.setVisibility(View.VISIBLE);
                outTextView.setText(R.string.message_photoframe_out_of_range);
                mapButton.setVisibility(View.VISIBLE);
                mMainLayout.setOnClickListener(this);
                break;

            case 2:
                // アンロック表示
                LogWrapper.i(LOG_TAG, "GPS_STATUS_UNLOCK");
                gpsLockImage.setImageResource(R.drawable.gps_unlock);
                outTextView.setVisibility(View.VISIBLE);
                outTextView.setText(R.string.prompt_msg_photoframe_open);
                mapButton.setVisibility(View.INVISIBLE);
                mMainLayout.setOnClickListener(this);
                break;

            case 3:
                // ＵＩを消した状態にする
                LogWrapper.i(LOG_TAG, "GPS_STATUS_RELEASE");
                uilayout.setVisibility(View.INVISIBLE);
                mMainLayout.setOnClickListener(null);
                break;
        }
    }

    /**
     * <pre>
     * フレーム表示
     * </pre>
     *
     * @param page フレーム位置
     */
    public void dispPhotoframe(int page) {

        Bitmap photoframe = null;
        // カスタムImageViewの取得
        CustomImageView pfImageView = (CustomImageView)mMainLayout.findViewById(R.id.photoframe_content_view);
        // フレームビーンを取得する
        photoframe = getPhotoframeImage(mPhotoframeList.get(page));


        // A null bitmap, such as when the frame file isn't there yet, leaves the image view as it
        // is. The front camera passes a negated width to resizeImage, while the back camera passes
        // the bitmap's own size.
        if (photoframe != null) {
            if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                photoframe = UtilImage.resizeImage(photoframe, photoframe.getWidth() * -1, photoframe.getHeight());
            } else {
                photoframe = UtilImage.resizeImage(photoframe, photoframe.getWidth(), photoframe.getHeight());
            }
            pfImageView.setImageBitmap(photoframe);
        }
    }

    /**
     * <pre>
     * フレーム画像からビットマップを取得する
     * </pre>
     *
     * @param data Photoframe情報
     * @return フレーム画像
     */
    private Bitmap getPhotoframeImage(PhotoframeBean data) {

        Bitmap bitmap = null;

        PhotoframeFileManager manager = new PhotoframeFileManager();
        // The path is built from the bean's group id, frame id and image name.
        String path = manager.createPhotoframePath(mContext, data.getGroupId(), data.getPhotoframeId(), data.getImage());

        File file = new File(path);
        LogWrapper.d(LOG_TAG, "path : "+path);

        // A missing file returns null instead of failing, so a frame that hasn't downloaded yet
        // just shows no image.
        if(file.exists()){
            LogWrapper.d(LOG_TAG, "exists");
            bitmap = UtilFile.getBitmap(path);
        }

        return bitmap;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        LogWrapper.d(LOG_TAG, "onClick : view (Adapter)");
        // GPS状態のコントロールコールバック
        if(v.getId() == R.id.photoframe_content_layout){
            mPhotoframeCallback.gpsStateControl();
        }

        if(v.getId() == R.id.btn_map_photoframe){
            // PhotoframeのMAP画面に行くコントロールコールバック
            mPhotoframeCallback.photoframeMapControl();
        }
    }

    /**
     * <pre>
     * リリース処理
     * </pre>
     */
    public void release() {
        // The callback is kept. After this call getCount, instantiateItem and any list method
        // would throw NullPointerException, so the pager must stop using this adapter first.
        mMainLayout = null;
        mInflater = null;
        mPhotoframeList = null;
        mContext = null;
    }
}
