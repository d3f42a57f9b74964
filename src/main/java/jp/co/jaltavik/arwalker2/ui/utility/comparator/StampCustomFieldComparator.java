/*
 * Orders stamp rally custom field beans by ascending display order, returning the difference of
 * the two values, so the lower dispOrder comes first.
 */
package jp.co.jaltavik.arwalker2.ui.utility.comparator;

import java.util.Comparator;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyCustomfieldBean;

/**
 * ソートする(カスタムフィールド順).
 */
public class StampCustomFieldComparator implements Comparator<StamprallyCustomfieldBean> {

	@Override
	public int compare(StamprallyCustomfieldBean n1, StamprallyCustomfieldBean n2) {
		int no1 = n1.getDispOrder();
		int no2 = n2.getDispOrder();
		return no1 - no2;
	}

}
