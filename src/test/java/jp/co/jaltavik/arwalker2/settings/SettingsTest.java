/*
 * Robolectric tests of the settings screen reached from Top's menu. Each test starts the server,
 * opens Top through Screens.openTop, then opens settings with openSettings, which taps the menu
 * row and starts the activity its intent names. Tests toggle the push and analytics checkboxes,
 * then read back shared preferences, the services stopped or started on the application's shadow,
 * and the logged analytics events. Others check the rebuilt screen and the navigation rows. The
 * server is stopped after every test.
 */
package jp.co.jaltavik.arwalker2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.service.BeaconScanService;
import jp.co.jaltavik.arwalker2.ui.settings.SettingsActivity;
import jp.co.jaltavik.arwalker2.ui.settings.TermsActivity;
import jp.co.jaltavik.arwalker2.ui.settings.TutorialActivity;
import jp.co.jaltavik.arwalker2.ui.top.TopActivity;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StubServer server;
    private Application app;
    private TopActivity top;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        top = Screens.openTop().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks that the tapped menu row targets SettingsActivity, then starts it from that same
     * intent so its extras are the ones the app passes.
     */
    private ActivityController<SettingsActivity> openSettings() throws Exception {
        Intent intent = Screens.tap(top, R.id.menu_setting_content);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Screens.start(SettingsActivity.class, intent);
    }

    @Test
    public void pushSwitchIsStoredAndStopsOrStartsTheScan() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings();
        CheckBox push = settings.get().findViewById(R.id.checkbox_setting_push_enabled);
        assertTrue(push.isChecked());
        assertEquals("1.5.0", ((TextView) settings.get().findViewById(R.id.text_version)).getText().toString());
        assertEquals(Screens.USER, ((TextView) settings.get().findViewById(R.id.text_id)).getText().toString());
        // Drops the services started while Top opened, so the checks below see only what the
        // toggle causes.
        shadowOf(app).clearStartedServices();

        push.performClick();
        // Every check follows pause, so the stored value and the service change are read only
        // after the screen is left.
        settings.pause();
        // The default is true here, so false can only come from a stored false.
        assertFalse(Util.getPreferences(app, "key_push_enabled", true));
        assertEquals(BeaconScanService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        settings.resume();
        assertFalse(push.isChecked());
        push.performClick();
        settings.pause();
        // The default is false this time, so true proves the second click stored it.
        assertTrue(Util.getPreferences(app, "key_push_enabled", false));
        assertEquals(BeaconScanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pushSwitchBeforeTermsAgreedIsOnlyStored() throws Exception {
        // Resetting key_term after Top is open puts the app back before terms agreement. The
        // toggle must then be stored, yet must neither stop nor start the scan service.
        Util.setPreferences(app, "key_term", 0);
        ActivityController<SettingsActivity> settings = openSettings();
        shadowOf(app).clearStartedServices();
        settings.get().findViewById(R.id.checkbox_setting_push_enabled).performClick();
        settings.pause();
        assertFalse(Util.getPreferences(app, "key_push_enabled", true));
        assertNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void analyticsSwitchOffStopsCollection() throws Exception {
        Util.setPreferences(app, "key_analytics_enabled", true);
        ActivityController<SettingsActivity> settings = openSettings();
        CheckBox analytics = settings.get().findViewById(R.id.checkbox_setting_analytics_optout);
        assertTrue(analytics.isChecked());
        // While collection is on, tapping the policy row logs one event; after the switch is
        // turned off, the same tap must leave the count at one.
        Screens.tap(settings.get(), R.id.conent_view_privacy_policy);
        assertEquals(1, FirebaseAnalytics.getInstance(app).getLoggedEvents().size());

        analytics.performClick();
        // Leaves through the back button and destroys the activity, so the switch is read back by
        // a freshly created screen.
        backOut(settings.get());
        settings.pause().stop().destroy();
        assertFalse(Util.getPreferences(app, "key_analytics_enabled", true));

        ActivityController<SettingsActivity> again = openSettings();
        assertFalse(((CheckBox) again.get().findViewById(R.id.checkbox_setting_analytics_optout)).isChecked());
        Screens.tap(again.get(), R.id.conent_view_privacy_policy);
        assertEquals(1, FirebaseAnalytics.getInstance(app).getLoggedEvents().size());
    }

    @Test
    public void aTurnedSettingsScreenShowsOneSettingsPage() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings();
        // recreate rebuilds the activity as a configuration change does; the container must still
        // hold one page, not a second one added over the restored one.
        settings.recreate();
        assertEquals(1, ((ViewGroup) settings.get().findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void rowsOpenTutorialTermsAndPolicyAndBackLeaves() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings();
        Intent tutorial = Screens.tap(settings.get(), R.id.content_view_tutorial);
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // Tutorial and terms both receive their mode inside the Bundle stored under "bundle", not
        // as top-level extras.
        assertEquals(1, tutorial.getBundleExtra("bundle").getInt("layoutMode"));
        // Each page re-read from settings has a back button that returns here and frees the rows.
        backOut(Screens.start(TutorialActivity.class, tutorial).get());

        Intent terms = Screens.tap(settings.get(), R.id.conent_view_terms);
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(1, terms.getBundleExtra("bundle").getInt("layoutMode"));
        backOut(Screens.start(TermsActivity.class, terms).get());

        Intent policy = Screens.tap(settings.get(), R.id.conent_view_privacy_policy);
        // The policy row opens the URL from resources with a plain ACTION_VIEW intent rather than
        // an activity of the app.
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse(app.getString(R.string.url_privacy_policy)), policy.getData());

        backOut(settings.get());
    }

    /**
     * Passes the tap guard first, as every tap here does, then requires the back button to leave
     * the screen finishing.
     */
    private static void backOut(Activity screen) {
        TestSupport.passTapGuard();
        screen.findViewById(R.id.navigation_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
