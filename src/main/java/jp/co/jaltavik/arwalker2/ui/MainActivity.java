/*
 * Hosts the main screen: onCreate puts a MainFragment tagged "main" into the container, unless
 * CheckLocale reports a language change, and then finishes if the "exit" extra is true. Opening
 * the spot list adds an AirtagViewFragment tagged "airtag" on the back stack, seeded with the main
 * fragment's selection arrays. closedAirTagPage pops it and writes the returned selection back
 * into the main fragment. Detail and list screens are started for a result with codes 10001,
 * 10004, 10007 and 10008, and onActivityResult uses the same codes to release the matching
 * EventUtils click lock. The manager field is assigned only on the branch without a language
 * change, and the navigation and back handlers read it.
 */
package jp.co.jaltavik.arwalker2.ui;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import java.util.Arrays;

import jp.co.jaltavik.arwalker2.datasource.bean.MapLocationDataBean;
import jp.co.jaltavik.arwalker2.taskloader.ITaskLoaderCode;
import jp.co.jaltavik.arwalker2.ui.ar.ARContentDetailActivity;
import jp.co.jaltavik.arwalker2.ui.photoframe.PhotoframeListActivity;
import jp.co.jaltavik.arwalker2.ui.spot.AirtagViewFragment;
import jp.co.jaltavik.arwalker2.ui.spot.SpotDetailActivity;
import jp.co.jaltavik.arwalker2.ui.stamp.StampDetailActivity;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

public class MainActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Integer>, ITaskLoaderCode {

    /**
     * Extra key read by getIntentParameter; a true value makes this activity finish right after
     * its setup in onCreate.
     */
    public static final String INTENT_TAG_EXIT = "exit";

    /** デバッグ用ログカテゴリ */
    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Support fragment manager holding the "main" and "airtag" fragments; set in onCreate and set
     * again in moveAirTagPage after the "main" lookup there.
     */
    private FragmentManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogWrapper.i(LOG_TAG, "onCreate");

        // 画面構築
        setContentView(R.layout.activity_main);

        // 親画面から引き継がれたbundleを取得
        Bundle bundle = getIntent().getBundleExtra("bundle");

        // 表示言語切り替えを確認
        if (CheckLocale.changedLanguage(this)) {
            // When a language change is reported, setup stops here: no fragment is added, manager
            // stays unassigned and the exit extra is never read.
            return;
        } else {
            //表示言語切り替えがない場合のみ フラグメント設定
            manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            MainFragment mainFragment = new MainFragment();
            // The bundle handed over by the launching screen becomes MainFragment's arguments; it
            // is null when the intent has no "bundle" extra.
            mainFragment.setArguments(bundle);
            // Every later handler in this class finds the fragment again through the "main" tag,
            // so the tag and this call must stay in step.
            transaction.replace(R.id.container, mainFragment, "main");
            transaction.commit();
        }

        // パラメータ取得
        getIntentParameter(getIntent());
        LogWrapper.d(LOG_TAG, "onCreate End");
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        LogWrapper.d(LOG_TAG, "onResume Start");
        super.onResume();

        if (CheckLocale.changedLanguage(getApplicationContext())) {
            LogWrapper.d(LOG_TAG, "onResume End");
            return;
        }
        LogWrapper.d(LOG_TAG, "onResume End");
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        LogWrapper.d(LOG_TAG, "onPause Start");
        super.onPause();

        if (CheckLocale.changedLanguage(getApplicationContext())) {
            LogWrapper.d(LOG_TAG, "onPause End");
            return;
        }

        LogWrapper.d(LOG_TAG, "onPause End");
    }


    /*
     * (非 Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each code matches one startActivityForResult call below: 10001 spot detail, 10004 stamp
        // detail, 10007 AR detail, 10008 photoframe list. The result code is not checked, so the
        // lock is released however the child screen closes.
        if (requestCode == 10001) {
            // スポット一覧をクリック可能に戻す
            EventUtils.setEventLockedSpotView(false);
        }

        if (requestCode == 10004) {
            // スタンプ一覧をクリック可能に戻す
            EventUtils.setEventLockedStampView(false);
        }

        if (requestCode == 10007) {
            // AR一覧をクリック可能に戻す
            EventUtils.setEventLockedARView(false);
        }
        if (requestCode == 10008) {
            // フォトフレーム一覧をクリック可能に戻す
            EventUtils.setEventLockedPhotoframeview(false);
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 covers a request for two permissions together and code 2 a request for one;
        // results for any other code are ignored.
        switch ( requestCode ) {
            case 1:
                // Both of the first two results must be granted; an empty or shorter array, as
                // Android delivers when the request is interrupted, falls to the refusal branch.
                if (grantResults.length >= 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // 許可
                }
                else {
                    // 不許可は終了
                    MainFragment mainFragment = (MainFragment)manager.findFragmentByTag("main");
                    // Location updates on the main fragment are stopped before the toast is shown
                    // and the activity finishes.
                    mainFragment.stopConnectLocation();
                    Toast.makeText(getApplicationContext(), R.string.finish_ignore_permission, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 許可
                }
                else {
                    // カメラが許可されていない場合は動画を選択しても画面遷移せず、トースト表示のみ
                    Toast.makeText(getApplicationContext(), R.string.finish_ignore_permission, Toast.LENGTH_SHORT).show();
                    // フラグメントを取得してフラグメントが終了する場合は終了させる
                    Fragment f = getSupportFragmentManager().findFragmentByTag("airtag");
                    // The spot list is closed through its own back handling only when a fragment
                    // with the "airtag" tag is currently in the manager.
                    if (f != null && f instanceof AirtagViewFragment) {
                        ((AirtagViewFragment) f).onBackPressed();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * スポット一覧画面に遷移
     * @param bundle 引き継がれるbundleデータ(選択情報を含む)
     */
    public void moveAirTagPage(Bundle bundle) {

        // The "main" fragment must already be present, because its selection fields are read
        // straight away.
        MainFragment main = (MainFragment)manager.findFragmentByTag("main");

        // スポット一覧画面に渡すデータ(選択状態）を設定する
        bundle.putStringArray("groupIds", main.mSelectedParentId);
        // The four arrays come from MainFragment's public fields, so the spot list opens with the
        // same selected groups, children, categories and expanded groups.
        bundle.putStringArray("childIds", main.mSelectedChildId);
        bundle.putStringArray("categoryNames", main.mSelectedCategoryName);
        bundle.putStringArray("expandIds", main.mExpandedParentId);

        manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        AirtagViewFragment avf = new AirtagViewFragment();
        avf.setArguments(bundle);
        // Using add rather than replace keeps MainFragment underneath, and addToBackStack gives
        // onBackPressed a nonzero entry count while the list is shown.
        transaction.add(R.id.container, avf, "airtag");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * スポット詳細画面に遷移
     * @param bundle 引き継がれるbundleデータ(選択情報を含む)
     */
    public void moveSpotDetailPage(Bundle bundle) {
        Intent intent = new Intent(this, SpotDetailActivity.class);
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, 10001);
        // Passing 0, 0 switches to the detail screen with no animation.
        overridePendingTransition(0, 0);
    }

    /**
     * スタンプ詳細画面に遷移
     * @param bundle 引き継がれるbundleデータ(選択情報を含む)
     */
    public void moveStampDetailPage(Bundle bundle) {
        Intent intent = new Intent(this, StampDetailActivity.class);
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, 10004);
        overridePendingTransition(0, 0);
    }

    /**
     * AR詳細画面に遷移
     * @param detailUrl AR詳細画面にアクセスするURL
     */
    public void moveARDetailPage(String detailUrl) {

        Intent intent = new Intent(getApplicationContext(), ARContentDetailActivity.class);
        // Only the URL goes to the AR detail screen; on return, code 10007 releases the AR list
        // lock.
        intent.putExtra("detail_url", detailUrl);
        startActivityForResult(intent, 10007);
        overridePendingTransition(R.anim.slide_in_left, R.anim.notmove);
    }

    /**
     * フォトフレーム一覧画面に遷移
     * @param groupId 選択されたグループのID
     */
    public void movePhotoframeListPage(String groupId) {

        Intent intent = new Intent(this, PhotoframeListActivity.class);
        // Only the group ID goes to the photoframe list; on return, code 10008 releases the
        // photoframe list lock.
        intent.putExtra("group_id", groupId);
        startActivityForResult(intent, 10008);
        overridePendingTransition(R.anim.slide_in_left, R.anim.notmove);
    }

    /**
     * スポット一覧画面で、戻るボタンクリック時に呼び出されるメソッド
     * @param bundle 選択情報を含むbundleデータ
     */
    public void closedAirTagPage(Bundle bundle) {
        // Popping first removes the spot list fragment, so "main" is the fragment on top when its
        // lists are rebuilt below.
        manager.popBackStack();

        // マップの位置データを設定する
        MapLocationDataBean latLng = (MapLocationDataBean)bundle.getSerializable("mapData");
        String[] selectedParentId  = null;
        String[] selectedChildId = null;
        String[] selectedCategoryName = null;
        String[] expandedParentId = null;
        try {
            selectedParentId  = bundle.getStringArray("groupIds");
            selectedChildId = bundle.getStringArray("childIds");
            selectedCategoryName = bundle.getStringArray("categoryNames");
            expandedParentId = bundle.getStringArray("expandIds");
            // MainFragment is updated only when all four arrays came back; if any one is missing,
            // the returned selection is dropped.
            if (selectedParentId != null && selectedChildId != null && selectedCategoryName != null && expandedParentId != null) {
                MainFragment main = (MainFragment)manager.findFragmentByTag("main");

                // 変更チェック
                boolean updateflg = false;
                // Only the group, child and category arrays decide updateflg. For example, the
                // same three arrays with a different expandIds give updateflg false, but the new
                // expansion is still stored.
                if(!( Arrays.equals(main.mSelectedParentId,selectedParentId)&&
                        Arrays.equals(main.mSelectedChildId,selectedChildId)&&
                        Arrays.equals(main.mSelectedCategoryName,selectedCategoryName)  )) {
                    updateflg = true;
                }
                main.mSelectedParentId = selectedParentId;
                main.mSelectedChildId  = selectedChildId;
                main.mSelectedCategoryName = selectedCategoryName;
                main.mExpandedParentId = expandedParentId;
                main.createMultiSearchViewList();
                // The spot list call receives the position taken from "mapData" and whether the
                // selection changed.
                main.createSpotListByAirtag(latLng,updateflg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // A back stack entry means the spot list added by moveAirTagPage is on top, so the back
        // press is sent to that fragment first.
        if (manager.getBackStackEntryCount() > 0) {
            // フラグメントが開いている場合はフラグメントの処理を行う
            AirtagViewFragment avf = (AirtagViewFragment)manager.findFragmentByTag("airtag");
            avf.onBackPressed();
        } else {
            // 展開中のビューがある場合は閉じ、ない場合は戻る
            MainFragment main = (MainFragment)manager.findFragmentByTag("main");
            // When closeExpandedView returns true, the press only collapsed a view; when it
            // returns false, MainFragment's own back handling runs.
            if (!(main.closeExpandedView())) {
                main.back();
            }
        }
    }

    /**
     * 画面を終了する
     */
    public void finishFragmentActivity() {
        finish();
        // The notmove animation for the screen behind and slide_out_left for this one animate the
        // exit.
        overridePendingTransition(R.anim.notmove, R.anim.slide_out_left);
    }

    /**
     * 受け取ったインテントパラメータから必要とする項目を取得する
     * 遷移元に戻るフラグを取得する
     * @param intent パラメータを所持したインテント
     */
    private void getIntentParameter(Intent intent) {
        Bundle bundle   = intent.getExtras();
        if (bundle != null) {
            boolean flg = false;
            // アクティビティ呼び出し元から呼ばれた場合のみ取得してくる
            if (bundle.getBoolean(INTENT_TAG_EXIT, false)) {
                flg = bundle.getBoolean(INTENT_TAG_EXIT);

                if (flg) {
                    // フラグが立っている場合は画面を終了する
                    finish();
                }
            }
        }
    }

    /**
     * TaskLoader起動
     * @param loaderId ローダーID
     */
    public void lanchLoader(int loaderId) {

        Bundle args =  new Bundle();
        // restartLoader drops any earlier loader with the same ID and starts again with an empty
        // argument bundle.
        getLoaderManager().restartLoader(loaderId, args, this);
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer data) {
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
    }
}
