/*
 * Checks that two Top menu rows open TutorialActivity in layout mode 1 with a tutorial type,
 * showing the expected fragment, title and image sequence. pageThrough drives the whole check. It
 * reads the intent Top started and builds the activity from it. It moves the ViewPager to each
 * page, compares the shown drawable and the indicator mark's position, and then presses back. The
 * two tests differ only in the menu, type, fragment, title and image list they pass.
 */
package jp.co.jaltavik.arwalker2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.ui.settings.AdviceFragment;
import jp.co.jaltavik.arwalker2.ui.settings.BasicInfoFragment;
import jp.co.jaltavik.arwalker2.ui.settings.TutorialActivity;
import jp.co.jaltavik.arwalker2.ui.settings.TutorialImageAdapter;
import jp.co.jaltavik.arwalker2.ui.top.TopActivity;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    private StubServer server;
    private TopActivity top;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Top is opened once per test and reused by pageThrough for the menu tap.
        top = Screens.openTop().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the page set a Top menu leads to, pages through it checking each image and the indicator, then goes back. */
    private void pageThrough(int menu, int type, Class<?> fragment, int title, int... images) throws Exception {
        Intent intent = Screens.tap(top, menu);
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getBundleExtra("bundle").getInt("layoutMode"));
        assertEquals(type, intent.getBundleExtra("bundle").getInt("tutorial_type"));
        TutorialActivity pages = Screens.start(TutorialActivity.class, intent).get();
        // The fragment tagged tutorial is the one chosen by tutorial_type.
        assertEquals(fragment, pages.getSupportFragmentManager().findFragmentByTag("tutorial").getClass());
        assertEquals(pages.getString(title), ((TextView) pages.findViewById(R.id.navigation_title)).getText().toString());
        // ok_layout is hidden in this mode, so the pages are only paged through and left with
        // back.
        assertEquals(View.GONE, pages.findViewById(R.id.ok_layout).getVisibility());

        ViewPager pager = pages.findViewById(R.id.tutrial_flipper);
        ViewGroup dots = pages.findViewById(R.id.navigation_indicator);
        View mark = pages.findViewById(R.id.navigation_marking_indicator);
        // There is one page and one indicator dot per expected image; the stamp menu, for example,
        // gives five of each.
        assertEquals(images.length, pager.getAdapter().getCount());
        assertEquals(images.length, dots.getChildCount());
        for (int i = 0; i < images.length; i++) {
            // Smooth scrolling is off so the page becomes current at once, and idling the looper
            // lets the adapter set its primary view and the mark move.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            ImageView shown = ((TutorialImageAdapter) pager.getAdapter()).getPrimaryView().findViewById(R.id.tutrial_content_view);
            // The drawable is matched by the resource it was created from.
            assertEquals(images[i], shadowOf(shown.getDrawable()).getCreatedFromResId());
            // The mark sits at the left edge of the current dot, so its x moves with each page.
            assertEquals(dots.getChildAt(i).getLeft(), (int) mark.getX());
        }
        // If every dot's left were still 0, the position checks would pass without proving
        // anything, so the last dot must lie to the right.
        assertTrue(dots.getChildAt(images.length - 1).getLeft() > 0);

        TestSupport.passTapGuard();
        pages.findViewById(R.id.navigation_back).performClick();
        // Back finishes the activity.
        assertTrue(pages.isFinishing());
    }

    @Test
    public void stampMenuOpensTheBasicInfoPages() throws Exception {
        pageThrough(R.id.menu_stamp_content, TutorialActivity.TUTORIAL_TYPE_BASIC_INFO, BasicInfoFragment.class, R.string.nav_basic_info,
                R.drawable.img_basic_info_001, R.drawable.img_basic_info_002, R.drawable.img_basic_info_003,
                R.drawable.img_basic_info_004, R.drawable.img_basic_info_005);
    }

    @Test
    public void photoframeMenuOpensTheAdvicePages() throws Exception {
        pageThrough(R.id.menu_photoframe_content, TutorialActivity.TUTORIAL_TYPE_ADVICE, AdviceFragment.class, R.string.nav_advice,
                R.drawable.img_advice_001, R.drawable.img_advice_002, R.drawable.img_advice_003, R.drawable.img_advice_004);
    }
}
