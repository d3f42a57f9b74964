/*
 * Orders spot category beans by ascending display order, returning the difference of the two
 * values, so the lower dispOrder comes first.
 */
package jp.co.jaltavik.arwalker2.ui.utility.comparator;

import java.util.Comparator;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;

/**
 * ソートする(カテゴリー順).
 */
public class SpotCategoryComparator implements Comparator<SpotCategoryBean> {

	@Override
	public int compare(SpotCategoryBean n1, SpotCategoryBean n2) {
		int no1 = n1.getDispOrder();
		int no2 = n2.getDispOrder();
		return no1 - no2;
	}

}
