/*
 * Holds a stamp rally id with its view and favorite counts as plain ints.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * Real-time counts of a stamp rally, fetched from the server each time its detail is shown. Both counts
 * start at -1, meaning "not in the reply", which the parser's contentValidate rejects.
 */
public class StamprallyDetailRealTimeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** スタンプラリーID */
    private String stamprallyId = "";
    /** 閲覧数 */
    private int viewCount = -1;
    /** お気に入り数 */
    private int favoriteCount = -1;

    public void setStamprallyId(String stamprallyId) {
        this.stamprallyId = stamprallyId;
    }
    public String getStamprallyId() {
        return this.stamprallyId;
    }
    /**
     * A reply with 0 views stores 0, which differs from the -1 default; only -1 tells that no
     * count was set.
     */
    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
    public int getViewCount() {
        return this.viewCount;
    }
    /**
     * Stored without a range check, so a negative value other than -1 passes through unchanged.
     */
    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }
    public int getFavoriteCount() {
        return this.favoriteCount;
    }

    @Override
    public String toString() {
        return "StamprallyDetailRealTimeBean [stamprallyId=" + stamprallyId + ", viewCount=" + viewCount + ", favoriteCount=" + favoriteCount + "]";
    }
}
