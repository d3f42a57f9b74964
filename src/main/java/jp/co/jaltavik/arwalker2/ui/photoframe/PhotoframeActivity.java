/*
 * Runs the photo frame camera screen. onCreate reads the group and frame ids from the launch
 * intent and loads that group's frame list. It adds the PhotoframeFragment under the tag
 * "photo_frame", passing it the "bundle" extra as its arguments. Each onResume checks the camera
 * and then starts one image download loader per frame, using the frame's list index as the loader
 * id. onPause destroys the loaders with those same ids. Back presses go to the fragment, and
 * public helpers save captured bytes, open the capture screen and show the GPS out-of-range
 * dialog.
 */
package jp.co.jaltavik.arwalker2.ui.photoframe;

import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.datasource.helper.PhotoframeDataHelper;
import jp.co.jaltavik.arwalker2.taskloader.ITaskLoaderCode;
import jp.co.jaltavik.arwalker2.taskloader.PhotoframeImageDownloadTaskLoader;
import jp.co.jaltavik.arwalker2.ui.BaseFragmentActivity;
import jp.co.jaltavik.arwalker2.ui.camera.CameraUtil;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragment;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilFile;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * <pre>
 * PhotoframeActivity
 * 電子フォトフレームカメラ画面
 * </pre>
 */
public class PhotoframeActivity extends BaseFragmentActivity
implements LoaderManager.LoaderCallbacks<Integer>, ITaskLoaderCode {

    /** ログ表示用Tag */
    private static final String LOG_TAG = PhotoframeActivity.class.getSimpleName();

    /**
     * Args key that carries a frame id to its loader; startImageDLLoader writes it and
     * onCreateLoader reads it back.
     */
    private static final String BUNDLE_KEY_PHOTOFRAME_ID = "photoframeId";

    /**
     * <pre>
     * GPSが範囲外のときにでるダイアログ
     * </pre>
     */
    public static final int DIALOG_GPS_OUT_OF_RANGE = 1;

    /**
     * <pre>
     * インテントのグループid
     * </pre>
     */
    public static final String INTENT_GROUP_ID = "group_id";

    /**
     * <pre>
     * インテントのフレームid
     * </pre>
     */
    public static final String INTENT_FRAME_ID = "frame_id";

    /** グループ id */
    private String mGroupId = "";
    /** 最初に選択されたフレームのID */
    private String mFirstSelectFrameId = "";

    /** 選択されたフレームのリスト */
    private ArrayList<PhotoframeBean> mPhotoframeList = null;

    /**
     * <pre>
     * マネージャー
     * </pre>
     */
    private FragmentManager manager;
    /**
     * The launch intent's "bundle" extra, handed as-is to the fragment as its arguments; it is
     * null when the extra is absent.
     */
    Bundle bundle;

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initActivity runs before the fragment is added, so mGroupId, mFirstSelectFrameId and
        // mPhotoframeList are filled in by the time the fragment exists.
        super.onCreate(savedInstanceState);

        // LogCat init.
        LogWrapper.i(LOG_TAG, "onCreate");

        // Set FrameLayout XML.
        setContentView(R.layout.activity_photoframe_camera);

        // インテントからデータの取得
        bundle = getIntent().getBundleExtra("bundle");

        // Initialize.
        initActivity();


        // create manager.
        manager = getSupportFragmentManager();

        // On recreation the FragmentManager restores the "photo_frame" fragment itself, so adding
        // it again here would stack a second copy.
        if (savedInstanceState == null) {
            // Fragment トランザクション
            FragmentTransaction transaction = manager.beginTransaction();
            // 電子フォトフレームフラグメント
            PhotoframeFragment sdf = new PhotoframeFragment();
            sdf.setArguments(bundle);
            // 指定TagでFragmentを追加する
            transaction.add(R.id.activityPhotoFrameLayout, sdf, "photo_frame");
            // The fragment is added asynchronously, so onBackPressed can find nothing under this
            // tag until the transaction runs.
            transaction.commit();
        }


    }


    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        LogWrapper.i(LOG_TAG, "onResume");

        super.onResume();

        //カメラの存在チェック
        Camera.Parameters params = CameraUtil.getCameraParams();
        // A null parameter set stands for no usable camera; the early return keeps frame downloads
        // from starting behind the error dialog, whose OK button finishes the activity.
        if(params == null){
            // Cameraがnullの場合カメラエラーを表示
            showErrorDialogAndFinish(CustomDialogFragmentV4.ErrorType.ERROR_CAMERA);
            return;
        }
        // Runs on every resume because onPause destroys all the loaders; restartLoader then starts
        // each download fresh.
        startImageDLLoader();

    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Loader ids are the list indices 0 to size-1, the same ones startImageDLLoader gave out,
        // so this clears every download loader. With a null list no loaders were started, so there
        // is nothing to clear.
        if(mPhotoframeList!=null){
            final int cnt = mPhotoframeList.size();
            for(int i = 0; i < cnt; ++i){
                getLoaderManager().destroyLoader(i);
            }
        }

        // LogCat Output.
        LogWrapper.i(LOG_TAG, "onPause");

        super.onPause();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // LogCat Output.
        LogWrapper.i(LOG_TAG, "onDestroy");

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        LogWrapper.d(LOG_TAG, "********** [" + requestCode + "]:" +
                Arrays.toString(permissions) + " / " +
                Arrays.toString(grantResults));
        // Request codes 1 and 2 are handled the same way. If any result is denied, a toast appears
        // once, the inner break leaves the loop, and back handling is handed to the fragment. An
        // empty results array does nothing.
        switch (requestCode) {
            case 1:
                for (int res : grantResults) {
                    if (PackageManager.PERMISSION_GRANTED != res) {
                        Toast.makeText(getApplicationContext(), R.string.finish_ignore_permission, Toast.LENGTH_SHORT).show();
                        onBackPressed();
                        break;
                    }
                }
                break;
            case 2:
                for (int res : grantResults) {
                    if (PackageManager.PERMISSION_GRANTED != res) {
                        Toast.makeText(getApplicationContext(), R.string.finish_ignore_permission, Toast.LENGTH_SHORT).show();
                        onBackPressed();
                        break;
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * <pre>
     * アクティビティ処理を初期化する.
     * </pre>
     *
     * @return 初期化結果 true:成功(フレームが１枚以上ある場合はtrue)
     */
    public boolean initActivity() {
        // インテントを解析する
        boolean result = analizeIntent();

        // TextUtils.isEmpty treats null as empty, so a missing group id extra, which getString
        // returns as null, also ends up here.
        if (TextUtils.isEmpty(mGroupId)) {
            result = false;
            //GroupIDが存在しない場合は表示するものがない
            LogWrapper.i(LOG_TAG, "GroupId is nothing");

        } else {
            // フレームIDがない場合はID 0を選択状態にする
            if (TextUtils.isEmpty(mFirstSelectFrameId)) {
                // With a group but no frame id, the first selection defaults to the string "0".
                // For example, extras {group_id:"g1"} give frame id "0".
                mFirstSelectFrameId = "0";
                LogWrapper.i(LOG_TAG, "IntentFrameId is nothing. FrameId 0 is select");
            }

            // フレーム情報を取得
            PhotoframeDataHelper pfHelper = new PhotoframeDataHelper(getApplicationContext());
            // The cast requires the helper to return an ArrayList; any other List type would throw
            // ClassCastException here.
            mPhotoframeList = (ArrayList<PhotoframeBean>) pfHelper.getPhotoframeList(mGroupId);
            if(mPhotoframeList==null){
                result = false;
            } else {
                // An empty list means there is no frame to show, so the result is false even
                // though the intent was read.
                if (mPhotoframeList.size() < 1) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * <pre>
     * アクティビティ遷移のインテントを解析する.
     * </pre>
     *
     * @return 解析結果 true:ある false:なし
     */
    public boolean analizeIntent() {
        // Get Extra from Bundle.
        Bundle extras = getIntent().getExtras();
        // With no extras both ids keep their previous values, which start as "". Present extras
        // overwrite both ids, and a missing key turns its field into null.
        if (extras != null) {
            // 遷移元からグループIDとフレームIDを取得する
            mGroupId = extras.getString(INTENT_GROUP_ID);
            mFirstSelectFrameId = extras.getString(INTENT_FRAME_ID);
            LogWrapper.d(LOG_TAG, "GroupId : " + mGroupId);
            LogWrapper.d(LOG_TAG, "IntentFrameId : " + mFirstSelectFrameId);

            return true;
        }

        return false;
    }

    /**
     * <pre>
     * goupidを返す
     * </pre>
     *
     * @return インテントで受け取ったgroupId
     */
    public String getGroupId() {
        return mGroupId;
    }

    /**
     * <pre>
     * フレームidを返す
     * </pre>
     *
     * @return インテントで受け取ったframeId
     */
    public String getIntentFrameId() {
        return mFirstSelectFrameId;
    }

    /**
     * <pre>
     * finishする.
     * </pre>
     */
    public void finishFragmentActivity() {
        finish();
        // Must follow finish(): this activity slides out to the bottom while the one beneath stays
        // still (R.anim.notmove).
        overridePendingTransition(R.anim.notmove, R.anim.slide_out_bottom);
    }

    /**
     * Writes the bytes to the internal file "bkimage.dat" via UtilFile and returns its path. Every
     * call uses that same name. Any exception yields null, so callers must check before using the
     * path.
     */
    public String fileSave(byte[] data) {

        String mTempFilePath;

        try {
            mTempFilePath = UtilFile.saveToInternalFile(this, "bkimage.dat", data);
        } catch (Exception e) {
            mTempFilePath = null;
            e.printStackTrace();
        }

        return mTempFilePath;
    }

    /**
     * <pre>
     * カメラキャプチャエフェクトページに切り替える
     * </pre>
     *
     * @param filename ファイル名
     * @param groupId グループID
     * @param frameId フレームID
     * @param cameraId カメラID
     * @param hashTag ハッシュタグ
     */
    public void moveCapturePage(String filename, String groupId, String frameId, int cameraId, String hashTag) {

        LogWrapper.d(LOG_TAG, "moveCapturePage");

        // Group and frame go under the INTENT_GROUP_ID and INTENT_FRAME_ID keys. The file path,
        // camera facing and hash tag use literal keys that the receiving screen must match
        // exactly.
        Intent intent = new Intent(this, PhotoframeCaptuerActivity.class);

        intent.putExtra(INTENT_GROUP_ID, groupId);
        intent.putExtra(INTENT_FRAME_ID, frameId);
        intent.putExtra("file_path", filename);
        intent.putExtra("camera_facing", cameraId);
        intent.putExtra("hash_tag", hashTag);

        startActivity(intent);

        LogWrapper.d(LOG_TAG, "moveCapturePage END");
    }

    /**
     * <pre>
     * ダイアログ作成
     * </pre>
     *
     * @param dialogId ダイアログ番号
     */
    public void createDialog(int dialogId) {

        Bundle args = new Bundle();

        // Only DIALOG_GPS_OUT_OF_RANGE is handled; any other id builds an unused Bundle and shows
        // nothing.
        switch(dialogId) {
            case DIALOG_GPS_OUT_OF_RANGE:

                DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK only closes the dialog and leaves the camera screen running.
                        dialog.dismiss();
                    }
                };

                CustomDialogFragment cgf = new CustomDialogFragment(CustomDialogFragment.DialogType.DIALOG_OK,positive);
                args.putString("message", getString(R.string.message_photoframe_out_of_range));
                cgf.setArguments(args);
                // This dialog goes through the framework FragmentManager, while the error dialog
                // uses the support manager.
                cgf.show(getFragmentManager(), "Photoframe_gps");

                break;
        }
    }

    /**
     * <pre>
     * エラーダイアログを表示しアクティビティを終了します.
     * </pre>
     * @param type エラータイプ
     */
    private void showErrorDialogAndFinish(CustomDialogFragmentV4.ErrorType type){


        // Pressing OK on the error dialog finishes the activity; this is how a missing camera ends
        // the screen.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };

        Bundle args = new Bundle();
        CustomDialogFragmentV4 cgf = new CustomDialogFragmentV4(CustomDialogFragmentV4.DialogType.ERROR_DIALOG_OK, type, listener);
        cgf.setArguments(args);
        cgf.show(this.getSupportFragmentManager(), "Dialog");
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.FragmentActivity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // 電子フォトフレームフラグメントの取得
        PhotoframeFragment sdf = (PhotoframeFragment)manager.findFragmentByTag("photo_frame");
        // super.onBackPressed is never called, so back does only what the fragment's handler does.
        // If the fragment isn't found, back does nothing.
        if(sdf != null){
            // フラグメントへ処理を委譲する
            sdf.onBackPressed();
        }
    }

    /**
     * <pre>
     * 選択されたすべてのフレームのダウンロード処理を起動する.
     * </pre>
     */
    public void startImageDLLoader(){
        // Loader ids follow list order; for example, three frames give ids 0, 1 and 2.
        // restartLoader drops any loader already holding an id and calls onCreateLoader again with
        // the new args.
        if(mPhotoframeList!=null){
            int idx = 0;
            for(PhotoframeBean bean : mPhotoframeList){
                Bundle args = new Bundle();
                args.putString(BUNDLE_KEY_PHOTOFRAME_ID, bean.getPhotoframeId());
                getLoaderManager().restartLoader(idx++, args, this);
            }
        }
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {

        LogWrapper.d(LOG_TAG, "onCreateLoader");
        Loader<Integer> loader = null;
        String photoframeId = args.getString(BUNDLE_KEY_PHOTOFRAME_ID);
        // An empty or missing frame id produces no loader, so nothing downloads for that index.
        if(TextUtils.isEmpty(photoframeId)){
            LogWrapper.v(LOG_TAG, "count up.");
            return loader;
        }
        // Each loader is built with the activity's group id and its own frame id. forceLoad starts
        // the download right away instead of waiting for a content change.
        PhotoframeImageDownloadTaskLoader mPhotoframeImageDownloadAtl = new PhotoframeImageDownloadTaskLoader(getApplicationContext(), mGroupId);
        mPhotoframeImageDownloadAtl.setPhotoframeId(photoframeId);
        loader = mPhotoframeImageDownloadAtl;

        if (loader != null) {
            loader.forceLoad();
        }

        LogWrapper.d(LOG_TAG, "onCreateLoader correct");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer data) {

        // The Integer result is only logged; neither the adapter nor the fragment is told here
        // that a download finished.
        LogWrapper.d(LOG_TAG, "onLoadFinished");

    }

    /**
     * The loaders' results are never kept, so there is nothing to release on reset.
     */
    @Override
    public void onLoaderReset(Loader<Integer> loader) {

    }

}
