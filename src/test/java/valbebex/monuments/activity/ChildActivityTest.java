/*
 * Tests ChildActivity against a local HTTP server that takes the place of the site, reached
 * through the monuments.site system property. Each test opens Agra Fort as a grid tap would. It
 * then polls the main looper until the background fetch posts its result. The tests check how the
 * chapter index becomes numbered drawer titles, how a chapter page is cut down before it is shown,
 * and what happens on 404 pages and empty lists. They also check the About popup and the offline
 * notice. Every path the app asks for is recorded, so a test can prove which pages were fetched or
 * that none were.
 */
package valbebex.monuments.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import valbebex.monuments.MainActivity;
import valbebex.monuments.R;

@RunWith(RobolectricTestRunner.class)
public class ChildActivityTest {

    /**
     * Only links in the "toc chapters" list may reach the drawer, so Outside, which comes before
     * it, and After, in the reading list, must be left out. Test, though inside the list, is also
     * expected to be absent (see the titles checked below).
     */
    private static final String INDEX = "<a href=\"/agra_fort/outside.htm\">Outside</a>"
            + "<ul class=\"toc chapters\">"
            + "<li><a href=\"/agra_fort/history.htm\">History</a></li>"
            + "<li><a href=\"/agra_fort/test.htm\">Test</a></li>"
            + "<li><a href=\"/agra_fort/art.htm\">Art &amp; Design</a></li>"
            + "<li><a href=\"/agra_fort/visit.htm\">Visiting</a></li>"
            + "</ul><ul class=\"toc reading\"><li><a href=\"/agra_fort/after.htm\">After</a></li></ul>";

    /**
     * Keyed by request path; any path not present is answered with 404 and no body, which is how
     * the tests make a page fail.
     */
    private final Map<String, String> pages = new HashMap<>();
    /**
     * The server's handler runs on its own thread while the test thread reads this list, so a
     * copy-on-write list avoids concurrent-modification failures.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String site;

    @Before
    public void serveSite() throws Exception {
        pages.put("/agra_fort/index.htm", INDEX);
        pages.put("/agra_fort/history.htm", "<div>menu</div><p>Built by Akbar.</p><div class=\"pre-btn\">prev</div>");
        pages.put("/agra_fort/art.htm", "<p>Red sandstone</p><p>and marble.</p><div class=\"pre-btn\">prev</div><p>x</p>");
        // Port 0 lets the system pick a free port; the real one is read back into site.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            String page = pages.get(exchange.getRequestURI().getPath());
            byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
            // In the HttpServer API a length of -1 means no response body, which the empty 404
            // case needs.
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        site = "http://127.0.0.1:" + server.getAddress().getPort();
        // The app builds its URLs from this property when it is set, as UNUtilsTest checks, so
        // every fetch goes to this server.
        System.setProperty("monuments.site", site);
    }

    @After
    public void stopSite() {
        // Cleared so that later tests, in this class or others, fall back to the default site.
        System.clearProperty("monuments.site");
        server.stop(0);
    }

    /** Starts ChildActivity with the Intent that a tap on the grid's Agra Fort cell starts. */
    private ChildActivity openAgraFort() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.simpleGridView);
        // Position 1 is the Agra Fort cell, as MainActivityTest checks.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ChildActivity.class, intent).setup().get();
    }

    private ShadowWebView.LoadDataWithBaseURL waitForPage(ChildActivity activity, String url) throws Exception {
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.content_view));
        // Polls up to 200 times with a 50 ms pause, about 10 seconds. Each round idles the main
        // looper so the result posted from the background fetch gets applied. A page counts only
        // once its base URL is the expected chapter URL.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
            if (page != null && url.equals(page.baseUrl)) {
                return page;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no page loaded from " + url);
    }

    private ListView drawerList(ChildActivity activity) {
        return (ListView) activity.findViewById(R.id.navigation_drawer);
    }

    @Test
    public void chaptersFillTheDrawerAndTheFirstOpens() throws Exception {
        ChildActivity activity = openAgraFort();
        ShadowWebView.LoadDataWithBaseURL page = waitForPage(activity, site + "/agra_fort/history.htm");
        // Only the paragraph before the pre-btn div is kept, with a rule in front: the menu div is
        // dropped.
        assertEquals("<hr/><p>Built by Akbar.</p>", page.data);
        ListView list = drawerList(activity);
        String[] titles = new String[list.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = list.getAdapter().getItem(i).toString();
        }
        // Titles are numbered from 1, and the decoded ampersand is written as AND. The Test entry
        // is absent, so Art & Design becomes number 2.
        assertArrayEquals(new String[] {"1. History", "2. Art AND Design", "3. Visiting"}, titles);
        // The activity title becomes the first chapter's title once that chapter loads.
        assertEquals("1. History", activity.getTitle().toString());
    }

    @Test
    public void choosingAChapterShowsItsText() throws Exception {
        ChildActivity activity = openAgraFort();
        waitForPage(activity, site + "/agra_fort/history.htm");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is already open when the item is
        // clicked.
        drawer.openDrawer(GravityCompat.START, false);
        // No row view is needed: position 1 is the second title, Art AND Design, whose page is
        // art.htm.
        drawerList(activity).performItemClick(null, 1, 1);
        ShadowWebView.LoadDataWithBaseURL page = waitForPage(activity, site + "/agra_fort/art.htm");
        // Paragraphs after the pre-btn div, here <p>x</p>, are cut off along with the div itself.
        assertEquals("<hr/><p>Red sandstone</p><p>and marble.</p>", page.data);
        assertEquals("text/html", page.mimeType);
        assertEquals("2. Art AND Design", activity.getTitle().toString());
        drawerList(activity).performItemClick(null, 2, 2); // visit.htm fails with 404
        // A chapter that fails still loads, with empty data and its own URL as the base.
        assertEquals("", waitForPage(activity, site + "/agra_fort/visit.htm").data);
        // 100 steps of 16 ms give the drawer's close animation 1.6 s of looper time, with
        // computeScroll advancing it each step.
        for (int frame = 0; frame < 100; frame++) { // no draw pass here moves the drawer: step it by hand
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void aChapterListThatFailsOrHoldsNoChaptersLeavesTheDrawerEmpty() throws Exception {
        // First case: the index returns 404, and the drawer is expected to get an adapter with no
        // items.
        pages.remove("/agra_fort/index.htm"); // 404 first, while no list has loaded in this test
        assertEquals(0, waitForChapterList(openAgraFort()));
        // Second case: the only chapter link points under taj_mahal, not agra_fort, and is
        // expected to be skipped, so again no chapters remain.
        pages.put("/agra_fort/index.htm", "<ul class=\"toc chapters\"><li><a href=\"/taj_mahal/a.htm\">A</a></li>"
                + "</ul><ul class=\"toc reading\"></ul>");
        ChildActivity activity = openAgraFort();
        assertEquals(0, waitForChapterList(activity));
        // With no chapters, the title keeps the monument's name.
        assertEquals("Agra Fort", activity.getTitle().toString());
        // Exactly one index request per activity, and no chapter page is asked for in either case.
        assertEquals(List.of("/agra_fort/index.htm", "/agra_fort/index.htm"), requested);
    }

    /**
     * The adapter stays null until a chapter list has been handled, so a non-null adapter with a
     * count of 0 tells an empty list apart from one that has not arrived yet.
     */
    private int waitForChapterList(ChildActivity activity) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (drawerList(activity).getAdapter() != null) {
                return drawerList(activity).getAdapter().getCount();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no chapter list");
    }

    @Test
    public void aboutShowsThePopupUntilDismissed() {
        ChildActivity activity = openAgraFort();
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertEquals("About", bar.getMenu().findItem(R.id.action_about).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.action_about);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // A device refuses a popup window without the screen's window token.
        assertNotNull(activity.getWindow().getDecorView().getWindowToken());
        assertEquals(activity.getWindow().getDecorView().getWindowToken(),
                ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token);
        popup.getContentView().findViewById(R.id.dismiss).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void offlineNoticeStaysUntilDismissedAndNothingIsFetched() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline to the activity.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ChildActivity activity = openAgraFort();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Agra Fort", activity.getTitle().toString());
        // The shadow window manager lists the views added straight to windows, which is where the
        // notice appears rather than in the activity's own layout.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        View overlay = null;
        // The notice is found by its dismiss button; if more than one view has one, the last is
        // kept.
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.dismiss) != null) {
                overlay = view;
            }
        }
        // An application window on the activity's token: it needs no overlay permission.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);
        // Dismissing must both finish the activity and remove the notice's window.
        overlay.findViewById(R.id.dismiss).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(windows.getViews().contains(overlay));
        // The pause and idle give any stray background fetch time to reach the server, so the
        // empty request list proves that none was started.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requested.isEmpty());
    }
}
