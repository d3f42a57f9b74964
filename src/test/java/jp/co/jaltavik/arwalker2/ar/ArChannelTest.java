package jp.co.jaltavik.arwalker2.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.datasource.file.ARContentsFileManager;
import jp.co.jaltavik.arwalker2.datasource.helper.ArContentsDataHelper;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.ar.ARContentDetailActivity;
import jp.co.jaltavik.arwalker2.ui.ar.ArDrawActivity;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubhost.ShadowBizArNativeLib;
import stubserver.StubServer;

/** The AR channel list, a channel's detail page and its start link's download. */
@RunWith(RobolectricTestRunner.class)
public class ArChannelTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server. A test that restarts it stores the new one here, so
        // tearDown stops whichever server is running.
        server = TestSupport.startServer();
        CheckLocale.setAppLanguage(app, CheckLocale.getDeviceLanguage(app));
        // Paired with passTapGuard, which tap() calls before each simulated tap.
        TestSupport.resetTapGuard();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The first link of the page the stand-in server serves at that URL that starts with prefix. */
    static String link(String pageUrl, String prefix) throws Exception {
        try (InputStream in = new URL(pageUrl).openStream()) {
            Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]+)\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    private ARContentDetailActivity openDetail(String detailUrl) {
        // setup() takes the activity through create, start and resume, so its WebView has been
        // told to load detail_url by the time this returns.
        return Robolectric.buildActivity(ARContentDetailActivity.class,
                new Intent(app, ARContentDetailActivity.class).putExtra("detail_url", detailUrl)).setup().get();
    }

    private static void tap(WebView web, String link) {
        TestSupport.passTapGuard();
        // True means the app's client handled the link itself instead of letting the WebView
        // navigate to it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    }

    @Test
    public void theListLoadsItsUrlAndADetailLinkOpensTheDetail() throws Exception {
        // This end user id comes back as enduser_id in the list URL checked below.
        TestSupport.finishFirstRun(app, "EU00000001");
        MainActivity main = TestSupport.openMainPage(1, null).get();   // the AR menu
        WebView web = main.findViewById(R.id.ar_channel_list_webview);
        String lang = app.getString(R.string.lang);
        // The list URL has a fixed host, not the test server's base URL, so only the address the
        // WebView was given is checked.
        assertEquals("https://ar-service.example/kampla/data/bizar-ar-taxonomy/" + lang + "/?enduser_id=EU00000001&lang="
                + lang + "&platform=android&v=3&appliv=1.5.0", shadowOf(web).getLastLoadedUrl());

        // The WebView loaded nothing, so the same taxonomy page is read from the test server
        // instead. Its first channel is CH1.
        tap(web, link(server.baseUrl() + "data/bizar-ar-taxonomy/" + lang + "/", "kampla://ar_detail/"));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ARContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(server.baseUrl() + "data/bizar-ar-detail/CH1/", detail.getStringExtra("detail_url"));
    }

    @Test
    public void theStartLinkStoresTheChannelAndOpensTheCamera() throws Exception {
        String detailUrl = server.baseUrl() + "data/bizar-ar-detail/CH1/";
        ARContentDetailActivity detail = openDetail(detailUrl);
        WebView web = detail.findViewById(R.id.ar_detail_webview);
        assertEquals(detailUrl, shadowOf(web).getLastLoadedUrl());

        tap(web, link(detailUrl, "kampla://ar_start/"));
        // The channel is already stored when the camera starts, as the next assertion shows.
        Intent camera = TestSupport.nextStarted(detail, ArDrawActivity.class);
        assertEquals("CH1", camera.getStringExtra("key_channel_id"));
        // CH1 has two contents, C1 and C2, and getChannelData gives one entry for each.
        assertEquals(2, new ArContentsDataHelper(app).getChannelData("CH1").size());

        // The camera registers each NFT marker with the prefix of its downloaded data set.
        ArCameraTest.openCamera(server, camera);
        // These are the NFT base names of C1 and C2. Each content's .iset, .fset and .fset3 are
        // expected under the prefix that createMarkerPath gives for that content id and base.
        String[] bases = {"harbor_poster", "harbor_map"};
        for (int i = 0; i < 2; i++) {
            String prefix = new ARContentsFileManager().createMarkerPath(app, "C" + (i + 1), bases[i]);
            assertEquals(prefix, ShadowBizArNativeLib.marker("CH1", "C" + (i + 1)).nftPath);
            for (String ext : new String[] {".iset", ".fset", ".fset3"}) {
                assertTrue(prefix + ext, new File(prefix + ext).isFile());
            }
        }
    }

    @Test
    public void theServerDownGivesTheDownloadErrorAndOkAllowsARetry() throws Exception {
        String detailUrl = server.baseUrl() + "data/bizar-ar-detail/CH2/";
        // Read while the server still runs, because link() fetches over HTTP and would fail once
        // the server is stopped.
        String start = link(detailUrl, "kampla://ar_start/");
        ARContentDetailActivity detail = openDetail(detailUrl);
        WebView web = detail.findViewById(R.id.ar_detail_webview);
        // Stopped after the detail page opened, so only the channel download meets the stopped
        // server.
        server.stop();

        tap(web, start);
        // The dialog comes after the failed download, so it is polled for.
        TestSupport.waitUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_msg_download), shadowOf(dialog).getMessage().toString());
        // A failed download starts no camera.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Restarted on the same port, because the start link already embeds the old server's
        // address in its channel URL.
        server = StubServer.start(server.port());
        // The neutral button is the dialog's OK. Pressing it lets the same link be tapped again.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        tap(web, start);
        assertEquals("CH2", TestSupport.nextStarted(detail).getStringExtra("key_channel_id"));
    }

    @Test
    public void aMarkerFileThatFailedToDownloadIsFetchedOnTheNextStart() throws Exception {
        String detailUrl = server.baseUrl() + "data/bizar-ar-detail/CH1/";
        String start = link(detailUrl, "kampla://ar_start/");
        ARContentDetailActivity detail = openDetail(detailUrl);
        WebView web = detail.findViewById(R.id.ar_detail_webview);
        // Only this file answers 404. The channel JSON and CH1's other files are still served.
        server.withhold("harbor_map.iset", true);

        tap(web, start);
        TestSupport.waitUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Served again before OK is pressed, so the retry can fetch it.
        server.withhold("harbor_map.iset", false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        tap(web, start);
        TestSupport.nextStarted(detail, ArDrawActivity.class);
        // The file that failed on the first attempt now exists under C2's marker prefix.
        String prefix = new ARContentsFileManager().createMarkerPath(app, "C2", "harbor_map");
        assertTrue(new File(prefix + ".iset").isFile());
    }
}
