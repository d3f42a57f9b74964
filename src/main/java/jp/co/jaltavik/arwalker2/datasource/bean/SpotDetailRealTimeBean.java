/*
 * Holds a spot id with its view and favorite counts as plain ints.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * Real-time counts of a spot, fetched from the server each time its detail is shown. Both counts
 * start at -1, meaning "not in the reply", which the parser's contentValidate rejects.
 */
public class SpotDetailRealTimeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** スポットID */
    private String spotId = "";
    /** 閲覧数 */
    private int viewCount = -1;
    /** お気に入り数 */
    private int favoriteCount = -1;

    public void setSpotId(String spotId) {
        this.spotId = spotId;
    }
    public String getSpotId() {
        return this.spotId;
    }
    /**
     * 0 is a real count, distinct from the -1 default; testing for a missing value means testing
     * for -1, not 0.
     */
    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
    public int getViewCount() {
        return this.viewCount;
    }
    /**
     * Any int is stored, negative ones included; only the -1 default has a meaning given here.
     */
    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }
    public int getFavoriteCount() {
        return this.favoriteCount;
    }

    @Override
    public String toString() {
        return "SpotDetailRealTimeBean [spotId=" + spotId + ", viewCount=" + viewCount + ", favoriteCount=" + favoriteCount + "]";
    }
}
