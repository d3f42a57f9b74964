/*
 * Orders spot beans by ascending range, nearest first, returning -1, 0 or 1 from explicit float
 * comparisons instead of a subtraction.
 */
package jp.co.jaltavik.arwalker2.ui.utility.comparator;

import java.util.Comparator;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;

/**
 * ソートで現在地と地点の距離が近い順.
 */
public class SpotListComparator implements Comparator<SpotInfoBean> {

	@Override
	public int compare(SpotInfoBean n1, SpotInfoBean n2) {
		int c = 0;
		float no1 = n1.getRange();
		float no2 = n2.getRange();

		if( no1 < no2){
			c = -1;
		}else if( no1 == no2){
			c = 0;
		}else if( no1 > no2){
			c = 1;
		}
		return c;
	}

}
