/*
 * Default back handling casts the host to MainActivity and calls its finishFragmentActivity.
 */
package jp.co.jaltavik.arwalker2.ui;

public class BaseMainFragment extends BaseFragment {

    /**
     * 戻るを押された場合の処理。オーバーライドして使用。
     */
    protected void onClickBack() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.finishFragmentActivity();
    }
}
