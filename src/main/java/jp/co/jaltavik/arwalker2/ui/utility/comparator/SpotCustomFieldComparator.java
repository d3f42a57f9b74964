/*
 * Orders spot custom field beans by ascending display order, returning the difference of the two
 * values, so the lower dispOrder sorts first.
 */
package jp.co.jaltavik.arwalker2.ui.utility.comparator;

import java.util.Comparator;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotCustomfieldBean;

/**
 * ソートする(カスタムフィールド順).
 */
public class SpotCustomFieldComparator implements Comparator<SpotCustomfieldBean> {

	@Override
	public int compare(SpotCustomfieldBean n1, SpotCustomfieldBean n2) {
		int no1 = n1.getDispOrder();
		int no2 = n2.getDispOrder();
		return no1 - no2;
	}

}
