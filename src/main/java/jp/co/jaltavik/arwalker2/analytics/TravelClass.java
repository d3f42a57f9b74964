/*
 * Labels that Analytics.logSearchEvent sends as travel_class; each repeats a ContentType label.
 */
package jp.co.jaltavik.arwalker2.analytics;

public enum TravelClass {
    SPOT_AIRTAG_RESEARCH    ("スポット_エアタグ_再検索ボタン押下"),
    SPOT_MAP_RESEARCH       ("スポット_MAP_再検索ボタン押下"),
    SPOT_REFINE_RESULT      ("スポット_絞り込み_決定ボタン押下");


    public final String mValue;
    TravelClass(String value) {
        mValue = value;
    }
    public String getValue() {
        return mValue;
    }
}
