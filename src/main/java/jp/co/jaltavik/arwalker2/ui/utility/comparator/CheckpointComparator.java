/*
 * Orders checkpoint beans by ascending display order, returning the difference of the two values,
 * so the lower dispOrder sorts first.
 */
package jp.co.jaltavik.arwalker2.ui.utility.comparator;

import java.util.Comparator;

import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;

/**
 * ソートする(チェックポイント順).
 */
public class CheckpointComparator implements Comparator<CheckpointBean> {

	@Override
	public int compare(CheckpointBean n1, CheckpointBean n2) {
		int no1 = n1.getDispOrder();
		int no2 = n2.getDispOrder();
		return no1 - no2;
	}

}
