/*
 * Hosts a single AirtagViewFragment under tag "airtag", given the intent's "bundle" extra as
 * arguments, and opens SpotDetailActivity on its behalf. Back presses go to that fragment instead
 * of closing the activity.
 */
package jp.co.jaltavik.arwalker2.ui.spot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import jp.co.jaltavik.arwalker2.ui.BaseFragmentActivity;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * エアタグ表示画面<br>
 * Activity のサブクラス
 * 
 */
public class AirtagViewActivity extends BaseFragmentActivity {

    private FragmentManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面を設定する
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("bundle");

        // フラグメントマネージャーの取得
        manager = getSupportFragmentManager();
        // フラグメントトランザクションの開始
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        // フラグメントの生成
        AirtagViewFragment avf = new AirtagViewFragment();

        // フラグメントに引数を設定
        avf.setArguments(args);

        // FragmentActivityに追加(再生成時は復元されたフラグメントを使う)
        if (savedInstanceState == null) {
            // Skipped on recreation, because the restored fragment already fills the container.
            fragmentTransaction.add(R.id.container, avf, "airtag");
        }

        // コミットする。
        fragmentTransaction.commit();

    }

    public void finishFragmentActivity() {
        finish();
        // Passing 0 for both resources turns the transition animation off.
        overridePendingTransition(0, 0);
    }

    public void moveSpotDetailPage(Bundle argsv) {
        // スポット詳細画面へ
        Intent toSpotDetail = new Intent(this, SpotDetailActivity.class);
        toSpotDetail.putExtra("bundle", argsv);
        // The request code comes from the "request" key of the same bundle that becomes the detail
        // screen's arguments.
        startActivityForResult(toSpotDetail, argsv.getInt("request"));
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Looked up by tag, not kept from onCreate, because after recreation the restored fragment
        // is the one in the container. When none is found, back does nothing.
        AirtagViewFragment avf = (AirtagViewFragment)
                manager.findFragmentByTag("airtag");
        if (avf != null) {
            avf.onBackPressed();
        }
    }
}
