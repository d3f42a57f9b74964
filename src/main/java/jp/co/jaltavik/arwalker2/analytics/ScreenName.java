/*
 * Fixed screen labels that Analytics.setScreenName passes to Firebase as the current screen name.
 * Each constant carries a Japanese label, and the label text is what gets recorded.
 */
package jp.co.jaltavik.arwalker2.analytics;

public enum ScreenName {
    TOP                         ("トップ画面"),
    /**
     * The four HOWTO constants label the how-to pages for each feature, separate from
     * SETTINGS_HOWTO for the how-to screen itself.
     */
    HOWTO_SPOT                  ("設定_使い方画面 スポット"),
    HOWTO_AR                    ("設定_使い方画面 AR動画"),
    HOWTO_STAMP                 ("設定_使い方画面 スタンプラリー"),
    HOWTO_PHOTO                 ("設定_使い方画面 フォトフレーム"),
    SETTINGS_TOP                ("設定_トップ画面"),
    SETTINGS_HOWTO              ("設定_使い方画面"),
    SETTINGS_TERMSOFUSE         ("設定_利用規約画面"),
    SETTINGS_PRIVACYPOLICY      ("設定_プライバシーポリシー画面"),
    SPOT_LIST                   ("スポット_一覧画面"),
    SPOT_AIRTAG                 ("スポット_エアタグ画面"),
    SPOT_MAP                    ("スポット_MAP画面"),
    SPOT_REFINE                 ("スポット_絞り込み画面"),
    SPOT_MODAL                  ("スポット_モーダル情報画面"),
    SPOT_DETAIL                 ("スポット_詳細画面"),
    SPOT_DETAIL_DEST            ("スポット_目的地詳細画面"),
    SPOT_ROUTE                  ("スポット_ルート検索画面"),
    STAMP_LIST                  ("スタンプラリー_一覧画面"),
    STAMP_DETAIL                ("スタンプラリー_詳細画面"),
    /**
     * Stamp rally detail has variants for joined, completed and map views, and each is recorded as
     * its own screen.
     */
    STAMP_DETAIL_JOIN           ("スタンプラリー_参加中詳細画面"),
    STAMP_DETAIL_COMPLETE       ("スタンプラリー_完了詳細画面"),
    STAMP_DETAIL_MAP            ("スタンプラリー_詳細MAP画面"),
    /**
     * GPS and AR stamp reading are recorded as two different screens.
     */
    STAMP_LOAD_GPS              ("スタンプラリー_スタンプ読込(GPS)画面"),
    STAMP_LOAD_AR               ("スタンプラリー_スタンプ読込(AR)画面"),
    STAMP_COMPELETE             ("スタンプラリー_コンプリート画面"),
    AR_LIST                     ("AR動画_一覧画面"),
    AR_LOAD_DESCRIPTION         ("AR動画_タグ読取説明画面"),
    AR_LOAD                     ("AR動画_タグ読取画面"),
    AR_CAPTURE                  ("AR動画_撮影画面"),
    PHOTO_GROUP_LIST            ("フォトフレーム_グループ一覧画面"),
    PHOTO_FRAME_LIST            ("フォトフレーム_一覧画面"),
    PHOTO_CAPTURE               ("フォトフレーム_撮影画面");

    /**
     * Set once by the constructor and read back by getValue.
     */
    private final String mValue;
    ScreenName(String value) {
        mValue = value;
    }
    public String getValue() {
        return mValue;
    }
}
