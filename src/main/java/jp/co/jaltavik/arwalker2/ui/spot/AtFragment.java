package jp.co.jaltavik.arwalker2.ui.spot;

import jp.co.jaltavik.arwalker2.ui.BaseFragment;

/**
 * トップ画面の次に表示するフラグメント<br>
 * Added by TopActivity.nextView() (tag "top"), which nothing calls. No caller asks it for a view or
 * any member, so it shows nothing and keeps BaseFragment's defaults.
 */
public class AtFragment extends BaseFragment {

    public AtFragment() {
        super();
    }
}
