package jp.co.jaltavik.arwalker2.ui.utility;

import android.location.Location;

/**
 * <p>ＧＰＳ取得:リスナ</p>
 *
 */
public interface GPSDecisionListener {

	/**
	 * GPSリスナからの情報更新
	 */
	void acquireLocation(Location location);

}
