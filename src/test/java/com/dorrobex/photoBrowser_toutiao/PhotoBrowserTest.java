/*
 * Robolectric tests of PhotoBrowser. setUp writes a one-frame 320x240 JPEG and starts a local HTTP
 * server that answers every path with its bytes. open gives the browser three images: the local
 * file, the same image by URL and a missing file. It also passes three messages and waits until
 * two answers have arrived. The tests check load events and messages per page, tapping to hide and
 * show the bars, saving through the long-press sheet, no sheet when saving is off, and the back
 * button removing the layout.
 */
package com.dorrobex.photoBrowser_toutiao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.z987988000.sua.ModuleHost;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoBrowserTest {

    private Activity host;

    private File image;

    private HttpServer server;

    private ModuleHost.Answers answers = new ModuleHost.Answers();

    @Before
    public void setUp() throws Exception {
        host = Robolectric.setupActivity(Activity.class);
        image = new File(Files.createTempDirectory("photos").toFile(), "photo.jpg");
        ModuleHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1", image.getPath());
        final byte[] bytes = Files.readAllBytes(image.toPath());
        // Port 0 lets the system pick a free port, which open reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request, whatever its path, gets status 200, the exact byte length and the JPEG.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once so each test starts with a new server.
        server.stop(0);
    }

    /** Opens the browser over local image, URL image, missing file; gives its layout. */
    private View open(boolean showSave) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.jpg";
        JSONObject params = new JSONObject()
                .put("imagePaths", new JSONArray().put(image.getPath()).put(url).put(image.getParent() + "/none.jpg"))
                .put("messages", new JSONArray().put("one").put("two").put("three"))
                .put("showSave", showSave);
        new PhotoBrowser(new UZWebView(host)).jsmethod_open(new UZModuleContext(params, answers));
        // The pager builds page 0 and its neighbour first, so two load answers come before any
        // paging. The third image loads only after the pager moves.
        ModuleHost.waitUntil(() -> answers.success.size() >= 2, 10000);
        // The host activity shows nothing else, so the inserted browser layout is the content
        // view's first child.
        return ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static View find(View layout, String name) {
        return layout.findViewById(UZResourcesIDFinder.getResIdID(name));
    }

    private static View photo(View layout) {
        // Pages are tagged with their position, so this finds the PhotoView of the first page.
        return find(layout, "browserPager").findViewWithTag(0).findViewById(UZResourcesIDFinder.getResIdID("photoView"));
    }

    @Test
    public void openLoadsEachImageAndShowsThePagesMessage() throws Exception {
        View layout = open(false);
        TextView message = (TextView) find(layout, "messageText");
        assertEquals("one", message.getText().toString());
        // The answers must match exactly, with eventType before index.
        assertEquals("{\"eventType\":\"loadImgSuccess\",\"index\":0}", answers.success.get(0).toString());
        assertEquals("{\"eventType\":\"loadImgSuccess\",\"index\":1}", answers.success.get(1).toString());

        ((ViewPager) find(layout, "browserPager")).setCurrentItem(1);
        // Moving to page 1 builds page 2, whose missing file must answer loadImgFail with index 2.
        ModuleHost.waitUntil(() -> answers.success.size() >= 3, 10000);
        assertEquals("two", message.getText().toString());
        assertEquals("{\"eventType\":\"loadImgFail\",\"index\":2}", answers.success.get(2).toString());
    }

    @Test
    public void aTapHidesTheBarsAndASecondShowsThem() throws Exception {
        View layout = open(false);
        // A press held for 0 ms acts as a tap.
        ModuleHost.press(photo(layout), 0);
        assertEquals(View.GONE, find(layout, "headerBar").getVisibility());
        assertEquals(View.GONE, find(layout, "footerBar").getVisibility());
        assertEquals(View.GONE, find(layout, "messageScroll").getVisibility());
        ModuleHost.press(photo(layout), 0);
        assertEquals(View.VISIBLE, find(layout, "headerBar").getVisibility());
        assertEquals(View.VISIBLE, find(layout, "messageScroll").getVisibility());
    }

    @Test
    public void aLongPressSavesACopyThroughTheSheet() throws Exception {
        View layout = open(true);
        // Held 100 ms past the long-press timeout, so the long press fires before the finger
        // lifts.
        ModuleHost.press(photo(layout), ViewConfiguration.getLongPressTimeout() + 100);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(UZResourcesIDFinder.getResIdID("lLayout_content"))).getChildAt(0).performClick();

        // The save answer is the last one. Its savePath must lie in a Camera folder and hold
        // exactly the local image's bytes.
        JSONObject saved = answers.success.get(answers.success.size() - 1);
        assertEquals("save", saved.getString("eventType"));
        File copy = new File(saved.getString("savePath"));
        assertEquals("Camera", copy.getParentFile().getName());
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void noSheetOpensWhenSavingIsOff() throws Exception {
        View layout = open(false);
        ModuleHost.press(photo(layout), ViewConfiguration.getLongPressTimeout() + 100);
        // With showSave off, the long press must not show any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backTakesTheBrowserOffThePage() throws Exception {
        View layout = open(false);
        // Inserted into the window by open, and removed by the back button.
        assertNotNull(layout.getParent());
        find(layout, "backImg").performClick();
        assertNull(layout.getParent());
    }
}
