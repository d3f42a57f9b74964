/*
 * Wraps one FirebaseAnalytics instance and turns app actions into Firebase screen and event calls.
 * The constructor fetches the instance and turns collection on or off from a stored preference, so
 * an object must be constructed before anything is logged. Each log method builds a fresh Bundle.
 * The Bundle's content_type is the label of a ContentType constant, and item_id is added when
 * given. It is sent under a Firebase standard event (search, select_content) or one of the custom
 * names below. Overloads without an itemId pass null, which leaves item_id out of the bundle.
 */
package jp.co.jaltavik.arwalker2.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.jaltavik.arwalker2.utility.Util;

public class Analytics {

    // イベント名
    private static final String EVENT_SPOT					= "spot";			    // スポット
    /**
     * The stamp rally names are four distinct events (general, join, stamp get and completion),
     * even though they share one comment.
     */
    private static final String EVENT_STAMP_RALLY 			= "stamp_rally";		// スタンプラリー
    private static final String EVENT_STAMP_RALLY_JOIN 		= "stamp_rally_join";	// スタンプラリー
    private static final String EVENT_STAMP_RALLY_GET 		= "stamp_rally_get";	// スタンプラリー
    private static final String EVENT_STAMP_RALLY_COMPLETE 	= "stamp_rally_comp";	// スタンプラリー
    private static final String EVENT_AR_MOVIE 				= "ar_movie";			// AR動画
    private static final String EVENT_PHOTO_FRAME           = "photo_frame";        // フォトフレーム

    /**
     * Assigned only in the constructor; every method logs through it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public Analytics(Context context) {
        // getInstance returns the process-wide instance, so the collection flag set below affects
        // every Firebase Analytics call in the app, not just calls made through this wrapper.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // コンテキストを取得し Preference から解析有効設定を取得
        boolean enabled = Util.getPreferences(context, "key_analytics_enabled", false);
        // 解析有効設定を反映
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
    }

    // スクリーン名
    public void setScreenName(Activity activity, ScreenName screenName) {
        // Passing null as the class override leaves Firebase to record the activity's own class
        // next to the label.
        mFirebaseAnalytics.setCurrentScreen(activity, screenName.getValue(), null);
    }

    // 検索イベント
    public void logSearchEvent(String searchTerm, TravelClass travelClass) {
        Bundle params = new Bundle();
        // A null searchTerm just omits search_term. travelClass has no such guard and must not be
        // null, because getValue is called on it.
        if (searchTerm != null) {
            params.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm);
        }
        // The TravelClass label goes into the standard travel_class parameter.
        params.putString(FirebaseAnalytics.Param.TRAVEL_CLASS, travelClass.getValue());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);
    }

    // コンテンツ選択イベント
    public void logSelectContentEvent(ContentType contentType) {
        Bundle params = new Bundle();
        // Only content_type is sent, so select_content never carries item_id here.
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType.getValue());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    // スポットイベント
    public void logSpotEvent(ContentType contentType) {
        // Example: logSpotEvent(TAP_LIST_ITEM) calls the two-argument form with null, which sends
        // event spot with content_type スポット_スポット項目押下 and no item_id.
        logSpotEvent(contentType, null);
    }
    public void logSpotEvent(ContentType contentType, String itemId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType.getValue());
        if (itemId != null) {
            params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        }
        mFirebaseAnalytics.logEvent(EVENT_SPOT, params);
    }

    // スタンプラリーイベント
    public void logStampRallyEvent(ContentType contentType) {
        logStampRallyEvent(contentType, null);
    }
    public void logStampRallyEvent(ContentType contentType, String itemId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType.getValue());
        if (itemId != null) {
            params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        }
        mFirebaseAnalytics.logEvent(EVENT_STAMP_RALLY, params);
    }

    // スタンプラリーイベント＜参加＞
    public void logStampRallyJoinEvent(ContentType contentType, String itemId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType.getValue());
        // Unlike the optional-id overloads, item_id is put here without a null check.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        mFirebaseAnalytics.logEvent(EVENT_STAMP_RALLY_JOIN, params);
    }

    // スタンプラリーイベント＜スタンプ獲得＞
    public void logStampRallyGetEvent(ContentType contentType) {
        logStampRallyGetEvent(contentType, null);
    }
    public void logStampRallyGetEvent(ContentType contentType, String itemId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType.getValue());
        if (itemId != null) {
            params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        }
        mFirebaseAnalytics.logEvent(EVENT_STAMP_RALLY_GET, params);
    }

    // スタンプラリーイベント＜コンプリート＞
    public void logStampRallyCompleteEvent(ContentType contentType, String itemId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType.getValue());
        // As with the join event, there is no overload without itemId, and item_id is put
        // unconditionally.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        mFirebaseAnalytics.logEvent(EVENT_STAMP_RALLY_COMPLETE, params);
    }

    // AR動画イベント
    public void logArMovieEvent(ContentType contentType, String itemId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType.getValue());
        // The AR movie event also has only this two-argument form.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        mFirebaseAnalytics.logEvent(EVENT_AR_MOVIE, params);
    }

    // フォトフレームイベント
    public void logPhotoFrameEvent(ContentType contentType) {
        logPhotoFrameEvent(contentType, null);
    }
    public void logPhotoFrameEvent(ContentType contentType, String itemId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType.getValue());
        if (itemId != null) {
            params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        }
        mFirebaseAnalytics.logEvent(EVENT_PHOTO_FRAME, params);
    }
}
