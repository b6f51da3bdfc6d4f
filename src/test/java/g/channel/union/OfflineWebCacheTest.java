/*
 * Tests that a web offline package, downloaded as a config directs, answers matching web requests.
 * A single-entry zip is built in memory and served from a local HttpServer on an OS-chosen port.
 * WebOfflineManager receives a config naming that URL together with a host and a static path, and
 * the test polls WithdrawPrefs until match rules appear. An H5Activity's WebViewClient is then
 * asked for one URL inside the static path and one outside it. The inside URL must come back as
 * the zip entry with a JavaScript MIME type and mark the page's offline JS as loaded; the outside
 * URL gets null.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.ttcjpaysdk.web.H5Activity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OfflineWebCacheTest {
    @Test
    public void theWalletWebPageIsServedFromTheDownloadedOfflinePackage() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the ZipOutputStream through try-with-resources writes the archive's central
        // directory; reading the buffer before that would yield an incomplete zip.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("js/app.js"));
            out.write("var offline = 1;".getBytes());
        }
        // Port 0 lets the OS pick a free port, which getAddress().getPort() reads back when the
        // download URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cashier.zip", exchange -> {
            // The full zip is already in memory, so its exact byte count is sent as the content
            // length.
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip.toByteArray());
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            CashierManager.getInstance().setContext(app);
            JSONObject config = new JSONObject("{\"status\":1,\"channels\":[{\"channel\":\"cashier\",\"version\":\"1\","
                    + "\"hosts\":[\"https://pay.example/\"],\"static_path\":\"cashier/\","
                    + "\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/cashier.zip\"}]}");
            WebOfflineManager.saveOfflineData(config, app);
            Map<String, String> rules = null;
            // The download finishes asynchronously, so up to 100 checks spaced 50 ms apart (about
            // 5 s) wait for a non-empty rule map. The loop asserts nothing itself; a timeout
            // surfaces as a failed interception.
            for (int i = 0; i < 100 && (rules == null || rules.isEmpty()); i++) {
                Thread.sleep(50);
                rules = WithdrawPrefs.getMap(WebOfflineManager.STATIC_RESOURCE_MATCH_PATTERN_KEY);
            }

            H5Activity page = Robolectric.buildActivity(H5Activity.class).setup().get();
            // Takes the content view's first child as the page's WebView, so this depends on the
            // activity placing it there.
            WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            WebResourceResponse response = client.shouldInterceptRequest(null, request("https://pay.example/cashier/js/app.js"));
            assertNotNull(response);
            assertEquals("text/javascript", response.getMimeType());
            assertEquals("var offline = 1;", new String(response.getData().readAllBytes()));
            assertTrue(page.isOfflineJsLoaded());
            // Same file name but under /other/, outside the static path, so no offline response is
            // produced and the WebView would load it normally.
            assertNull(client.shouldInterceptRequest(null, request("https://pay.example/other/js/app.js")));
        } finally {
            // Runs even when an assertion fails; 0 stops the server without waiting for open
            // exchanges.
            server.stop(0);
        }
    }

    /**
     * Minimal request object: only getUrl carries data, and the rest return fixed values (GET, no
     * headers, not main frame, no redirect, no gesture).
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
