/*
 * Hosts a SpotDetailFragment tagged "spot_detail" with the intent's "bundle" extra, and forwards
 * back presses to it. For permission request code 1, any denied permission shows a toast and runs
 * the back path once. onClickShare builds a text share intent from the hashtag string resource and
 * the spot's name and hashtag. It starts that intent only when some installed activity can handle
 * it.
 */
package jp.co.jaltavik.arwalker2.ui.spot;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.ui.BaseFragmentActivity;
import jp.co.jaltavik.arwalker2.utility.UtilShare;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * スポットの詳細情報を表示します。<br>
 * Activity のサブクラス：スポット詳細画面
 * 
 */

public class SpotDetailActivity extends BaseFragmentActivity {

    /**
     * The "bundle" extra, kept after onCreate and also passed to the fragment as its arguments.
     */
    Bundle bundle;

    /**
     * Used by onBackPressed to find the fragment by tag.
     */
    FragmentManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面を設定する
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        bundle = intent.getBundleExtra("bundle");

        // フラグメントマネージャーの取得
        manager = getSupportFragmentManager();
        // フラグメントトランザクションの開始
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        // フラグメントの生成
        SpotDetailFragment sdf = new SpotDetailFragment();

        // フラグメントに引数を設定
        sdf.setArguments(bundle);

        // FragmentActivityに追加(再生成時は復元されたフラグメントを使う)
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.container, sdf, "spot_detail");
        }

        // コミットする。
        fragmentTransaction.commit();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        switch (requestCode) {
        // Only request code 1 is handled, and any other code is ignored.
        case 1:
            for (int rs : grantResults) {
                if (rs != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), R.string.finish_ignore_permission,
                            Toast.LENGTH_SHORT).show();
                    // Goes through the fragment's onBackPressed, because this class overrides back
                    // to forward there.
                    onBackPressed();
                    // This break leaves only the for loop, so the toast and back run at most once
                    // even when several permissions are denied.
                    break;
                }
            }
            break;
        default: {
            break;
        }
        }
    }

    public void finishFragmentActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    public void onClickShare(SpotInfoBean bean) {
        // A null bean shares nothing.
        if (bean != null) {
            Intent intent = UtilShare.buildShareTextIntent(
                    getString(R.string.hash_tag_str),
                    bean.getName(), bean.getHashtag());

            // An empty list means no app can receive the share, and startActivity would then throw
            // ActivityNotFoundException.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
            if (!resInfo.isEmpty()) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        SpotDetailFragment sdf = (SpotDetailFragment)
                manager.findFragmentByTag("spot_detail");
        if (sdf != null) {
            sdf.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Results returned to this activity are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
