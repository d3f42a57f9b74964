/*
 * Settings screen that is hosted only by SettingsActivity. onCreateView inflates the layout and
 * fills in the version text and end-user ID. onResume copies two stored preferences into the
 * checkboxes. onPause writes the checkboxes back and then starts or stops BeaconScanService from
 * the stored push flag. Row taps pass through the EventUtils duplicate check and setting-view lock
 * before delegating to SettingsActivity. doSpotCacheClear and doCacheClear delete the spot data
 * and the content data and files for callers outside this class.
 */
package jp.co.jaltavik.arwalker2.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ContentType;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.datasource.bean.ContentBean;
import jp.co.jaltavik.arwalker2.datasource.helper.ArContentsDataHelper;
import jp.co.jaltavik.arwalker2.datasource.helper.SpotDataHelper;
import jp.co.jaltavik.arwalker2.service.BeaconScanService;
import jp.co.jaltavik.arwalker2.taskloader.UserInfoFetcher;
import jp.co.jaltavik.arwalker2.ui.BaseFragment;
import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.arwalker2.utility.UtilFile;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

public class SettingsFragment extends BaseFragment implements BackPressedListener {
    private static final String LOG_TAG = SettingsFragment.class.getSimpleName();
    /**
     * Static, so the most recently inflated instance overwrites it; changeLayout,
     * setButtonListener and onDestroy all read this field rather than the onViewCreated parameter.
     */
    public static View view = null;
    private Context context = null;
    private Analytics mAnalytics = null;

    private CheckBox mCbPushEnabled;
    private CheckBox mCbAnalyticsOptout;


    // ****************************************
    // override_methods
    // ****************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        LogWrapper.d(LOG_TAG, "onCreateView");
        // Kept for doCacheClear, which uses it for the database helper and the files directory; it
        // stays null until onCreateView runs.
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_settings, container,false);

        // onStart reuses this instance, which is safe to do because onCreateView always runs
        // before onStart.
        mAnalytics = new Analytics(getActivity());
        mAnalytics.setScreenName(getActivity(), ScreenName.SETTINGS_TOP);

        ((TextView) view.findViewById(R.id.text_version)).setText("1.5.0");
        ((TextView) view.findViewById(R.id.text_id)).setText(UserInfoFetcher.fetchEnduserID(getContext()));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogWrapper.d(LOG_TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // The checkboxes must be bound here because loadSettings in onResume and saveSetting in
        // onPause dereference them, and both run after onViewCreated.
        mCbPushEnabled = view.findViewById(R.id.checkbox_setting_push_enabled);
        mCbAnalyticsOptout = view.findViewById(R.id.checkbox_setting_analytics_optout);

        changeLayout();
        setButtonListener();
    }


    private void loadSettings(){
        // The defaults apply when a key was never written: push scanning counts as on and the
        // analytics box as unchecked.
        boolean isPushEnabled = Util.getPreferences(getActivity().getBaseContext(), "key_push_enabled", true);
        boolean isAnalyticsOptout = Util.getPreferences(getActivity(), "key_analytics_enabled", false);

        mCbPushEnabled.setChecked(isPushEnabled);
        mCbAnalyticsOptout.setChecked(isAnalyticsOptout);
    }

    private void saveSetting(){
        boolean isPushEnabled = mCbPushEnabled.isChecked();
        boolean isSendAnalytics = mCbAnalyticsOptout.isChecked();

        // saveSetting must run before changeBeaconPush in onPause, because changeBeaconPush reads
        // key_push_enabled back from preferences rather than from the checkbox; unchecking the box
        // therefore stops the service on the same pause.
        Util.setPreferences(getActivity().getBaseContext(), "key_push_enabled", isPushEnabled);
        Util.setPreferences(getActivity().getBaseContext(), "key_analytics_enabled", isSendAnalytics);
    }


    /**
     * レイアウトを変更します.
     * @return 無し
     */
    public void changeLayout(){
        ((RelativeLayout) view.findViewById(R.id.navigationbar)).setBackgroundResource(R.color.settings_color);
        setText(view, R.id.navigation_title, R.string.nav_settings);
        setVisibility(view, R.id.navigation_close, View.GONE);
        getViewSetOnClick(view, R.id.navigation_back, this);
    }

    /**
     * スキャン設定の切替を変更する.
     * @return 無し
     */
    public void changeBeaconPush(){
        LogWrapper.d(LOG_TAG, "changeBeaconPush");

        // スキャン設定を切替えたらサービスと通知許可の切替を実施する設定
        int termAgreeState = Util.getPreferences(getActivity().getApplicationContext(), "key_term", 0);
        // Both values default to 0, so nothing happens to the service until both keys hold a
        // nonzero value; TermsFragment writes key_term as 1 after the end-user ID is created
        // successfully.
        int helpAgreeState = Util.getPreferences(getActivity().getApplicationContext(), "key_tutorial", 0);

        if((termAgreeState != 0) && (helpAgreeState != 0)) {
            boolean isPushEnabled = Util.getPreferences(getActivity().getApplicationContext(), "key_push_enabled", true);

            if(isPushEnabled) {
                LogWrapper.d(LOG_TAG, "***** Service Start. *****");
                Intent intent = new Intent(getActivity(), BeaconScanService.class);
                // From Android O onward the service is launched with startForegroundService; older
                // versions use a plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getActivity().startForegroundService(intent);
                } else {
                    getActivity().startService(intent);
                }
            }else{
                LogWrapper.d(LOG_TAG, "***** Service Stop *****");
                // Stopping is attempted whenever push is off, even if the service is not running.
                getActivity().stopService(new Intent(getActivity(), BeaconScanService.class));
            }
        }else{
            LogWrapper.d(LOG_TAG, "no agreement. ");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen name is sent again on every start, not just once after creation, so returning
        // to this screen from another activity is logged too.
        mAnalytics.setScreenName(getActivity(), ScreenName.SETTINGS_TOP);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume puts the stored values back into the checkboxes after the user
        // returns from another screen.
        loadSettings();
    }

    @Override
    public void onPause() {
        super.onPause();

        saveSetting();
        changeBeaconPush();
    }

    @Override
    public void onDestroy() {
        cleanUpAllView(view);
        super.onDestroy();
    }

    /**
     * ボタンに各種イベントのリスナーをセットする.
     * @return 無し
     */
    private void setButtonListener(){
        // All five rows and the back button route their clicks to this fragment's onClick.
        getViewSetOnClick(view, R.id.content_view_spot_cache_clear, this);
        getViewSetOnClick(view, R.id.conent_view_cache_clear, this);
        getViewSetOnClick(view, R.id.content_view_tutorial, this);
        getViewSetOnClick(view, R.id.conent_view_terms, this);
        getViewSetOnClick(view, R.id.conent_view_privacy_policy, this);
    }

    /**
     * クリックイベント.
     * @param v クリックイベントViewオブジェクト
     * @return 無し
     */
    @Override
    public void onClick(View v) {
        Class activityClass = getActivity().getClass();

        // This is an exact class match, so a subclass of SettingsActivity will not handle the
        // clicks.
        if(SettingsActivity.class == activityClass){
            final SettingsActivity settingsActivity = ((SettingsActivity)getActivity());

            // A click is taken only if it is not a rapid duplicate and the setting-view lock is
            // free. The lock is then held. Only the privacy-policy branch frees it here; the other
            // branches rely on other code, such as TermsActivity.finishFragmentActivity or
            // TermsFragment in normal mode, to clear it later.
            if(EventUtils.checkEventDuplicate() && !EventUtils.isEventLockedSettingView()){
                // ロックを掛ける
                EventUtils.setEventLockedSettingView(true);

                // ナビ戻るボタンのイベント
                if (v.getId() == R.id.navigation_back) {
                    onBackPressed();
                }

                // スポットキャッシュクリア
                if (v.getId() == R.id.content_view_spot_cache_clear) {
                    mAnalytics.logSelectContentEvent(ContentType.TAP_SPOT_CACHE_CLEAR);
                    // The integer tells SettingsActivity.createDialog which confirmation dialog to
                    // build; the spot cache row passes 10 and the content cache row passes 1.
                    settingsActivity.createDialog(10);
                }

                // コンテンツキャッシュクリア
                if (v.getId() == R.id.conent_view_cache_clear) {
                    mAnalytics.logSelectContentEvent(ContentType.TAP_CACHE_CLEAR);
                    settingsActivity.createDialog(1);
                }

                // チュートリアル画面へ
                if (v.getId() == R.id.content_view_tutorial) {
                    settingsActivity.moveTutorialPage();
                    mAnalytics.logSelectContentEvent(ContentType.TAP_HOWTO);
                }

                // 利用規約画面へ
                if (v.getId() == R.id.conent_view_terms) {
                    settingsActivity.moveTermsPage();
                    mAnalytics.logSelectContentEvent(ContentType.TAP_TERM_OF_USE);
                }

                // プライバシーポリシー画面へ
                if (v.getId() == R.id.conent_view_privacy_policy) {
                    settingsActivity.movePrivacyPolicyPage();
                    EventUtils.setEventLockedSettingView(false);

                    mAnalytics.logSelectContentEvent(ContentType.TAP_PRIVACY_POLICY);
                }
            }
        }
    }

    /**
     * スポットデータキャッシュクリア処理.
     * @return trueは削除に成功、falseは削除に失敗
     */
    public boolean doSpotCacheClear(){
        LogWrapper.d(LOG_TAG, "doSpotCacheClear Start");

        SpotDataHelper helper = new SpotDataHelper(this.getContext());
        // The helper's result is returned unchanged, so false means the spot rows were not
        // deleted.
        boolean ret = helper.deleteAllSpotData();

        LogWrapper.d(LOG_TAG, "doSpotCacheClear End("+ ret + ")");

        return ret;
    }



    /**
     * コンテンツ・マーカーキャッシュクリア処理.
     * @return trueは削除に成功、falseは削除に失敗
     */
    public boolean doCacheClear(){
        ArContentsDataHelper helper = new ArContentsDataHelper(context);
        ArrayList<ContentBean> list = helper.getAllContentData();
        // If there are no content rows, the method returns false at once and skips the Marker and
        // Contents directories, even if files remain there.
        if(list == null || list.size()<1){
            return false;
        }
        for(int i = 0;i < list.size();i++){
            // Each row is removed by the content ID held on its marker; this requires every
            // ContentBean to have a non-null marker.
            helper.delete(list.get(i).getMarker().getContentId());
        }
        //マーカーの削除
        String markerDir = context.getFilesDir() + "/Marker";
        File markerFile = new File(markerDir);
        if(markerFile.exists()){
            UtilFile.deleteFile(markerFile);
        }
        //コンテンツの削除
        String contentDir = context.getFilesDir() + "/Contents";
        File contentFile = new File(contentDir);
        if(contentFile.exists()){
            UtilFile.deleteFile(contentFile);
        }
        // Once any rows were found, true is returned regardless of what the file deletions do.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The cast requires the host to be a SettingsActivity; finishFragmentActivity there ends
        // the screen.
        SettingsActivity settingsActivity = (SettingsActivity) getActivity();
        settingsActivity.finishFragmentActivity();
    }
}
