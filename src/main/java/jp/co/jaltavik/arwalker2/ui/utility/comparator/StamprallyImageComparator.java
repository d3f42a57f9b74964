/*
 * Orders stamp rally image beans by ascending display order, returning the difference of the two
 * values, so the lower dispOrder sorts first.
 */
package jp.co.jaltavik.arwalker2.ui.utility.comparator;

import java.util.Comparator;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyImageBean;

/**
 * ソートする(スタンプ順).
 */
public class StamprallyImageComparator implements Comparator<StamprallyImageBean> {

	@Override
	public int compare(StamprallyImageBean n1, StamprallyImageBean n2) {
		int no1 = n1.getDispOrder();
		int no2 = n2.getDispOrder();
		return no1 - no2;
	}

}
