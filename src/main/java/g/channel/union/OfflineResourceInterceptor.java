/*
 * Answers WebView resource requests from files cached under the offline directory in the external
 * cache. The request URL is checked against three rule maps that are read from WithdrawPrefs on
 * every call: static-resource rules first, then ajax rules, then html rules. A static or html
 * match builds a file path, requires it to resolve inside the offline directory, and streams the
 * file back with a MIME type chosen from its extension and a fixed header set. A missing file is
 * reported through the cashier observer. A null result lets the WebView load the request normally.
 */
package g.channel.union;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineResourceInterceptor {

    private static class SingletonHolder {
        private static OfflineResourceInterceptor INSTANCE = new OfflineResourceInterceptor();
    }

    private OfflineResourceInterceptor() {

    }

    public static OfflineResourceInterceptor getInstance() {
        return OfflineResourceInterceptor.SingletonHolder.INSTANCE;
    }

    /**
     * Synchronized on the singleton, so concurrent WebView threads evaluate the rules one request
     * at a time.
     */
    public synchronized WebResourceResponse shouldInterceptRequest(Context context, String url) {
        if (TextUtils.isEmpty(url) || context == null) {
            return null;
        }

        // matching url rules,return data
        Map<String, String> urlMatchRule = WithdrawPrefs.getMap(WebOfflineManager.STATIC_RESOURCE_MATCH_PATTERN_KEY);
        Map<String, String> ajaxMatchRule = WithdrawPrefs.getMap(WebOfflineManager.AJAX_MATCH_PATTERN_KEY);
        Map<String, String> htmlMatchRule = WithdrawPrefs.getMap(WebOfflineManager.HTML_RESOURCE_MATCH_PATTERN_KEY);


        //static resources
        if (urlMatchRule != null && urlMatchRule.size() > 0) {
            // Map iteration order decides which rule wins when several keys occur in the URL.
            for (Map.Entry<String, String> entry : urlMatchRule.entrySet()) {
                if (url.contains(entry.getKey())) {
                    String channel = WebOfflineManager.getChannelFromValue(entry.getValue());
                    // String.split treats the key as a regex, and the last piece becomes the path
                    // under the channel directory. For example, key host/static/ and a URL ending
                    // in host/static/js/a.js give js/a.js, so the file is the cache path plus
                    // /ttcjpayWebData/pay/js/a.js for channel pay.
                    String[] strs = url.split(entry.getKey());
                    if (strs != null && strs.length > 0 && !TextUtils.isEmpty(channel) && context != null && context.getExternalCacheDir() != null) {
                        String filePath = context.getExternalCacheDir().getPath() + WebOfflineManager.OFFLINE_DATA_DIR + channel + "/" + strs[strs.length - 1];
                        if (!TextUtils.isEmpty(filePath)) {
                            // Returns even when loadResource gives null, so once a static key
                            // leads here, later rules and the ajax and html maps are not tried.
                            return loadResource(url, filePath, context);
                        }
                    }
                }
            }
        }

        //ajax request
        if (ajaxMatchRule != null && ajaxMatchRule.size() > 0) {
            for (Map.Entry<String, String> entry : ajaxMatchRule.entrySet()) {
                // A matching ajax key returns null so the request goes to the network. Because it
                // is checked before the html rules, it wins over an html key that also matches.
                if (url.contains(entry.getKey())) {
                    //过滤接口
                    return null;
                }
            }
        }

        //html resoure
        if (htmlMatchRule != null && htmlMatchRule.size() > 0) {
            for (Map.Entry<String, String> entry : htmlMatchRule.entrySet()) {
                if (url.contains(entry.getKey())) {
                    if (context != null && context.getExternalCacheDir() != null) {
                        String channel = WebOfflineManager.getChannelFromValue(entry.getValue());
                        // The page file name comes from the rule value, not from the URL, so every
                        // URL containing this key maps to the same page file.
                        String pageUrl = WebOfflineManager.getPathFromValue(entry.getValue());
                        String filePath = context.getExternalCacheDir().getPath() + WebOfflineManager.OFFLINE_DATA_DIR + channel + "/" + pageUrl;
                        if (!TextUtils.isEmpty(filePath)) {
                            return loadResource(url, filePath, context);
                        }
                    }
                }
            }
        }
        return null;
    }


    private synchronized WebResourceResponse loadResource(String resourceUrl, String filePath, Context context) {
        if (TextUtils.isEmpty(resourceUrl) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Rejects any path whose canonical form lies outside the offline directory, for example
        // one built from a URL segment that contains '..'.
        if (!isInsideOfflineDir(context, filePath)) {
            return null;
        }
        String mimeType = getMimeType(filePath);
        // The encoding is passed as UTF-8 for every file type.
        return buildResponse(mimeType, "UTF-8", filePath, context);
    }


    private static boolean isInsideOfflineDir(Context context, String filePath) {
        if (context == null || context.getExternalCacheDir() == null) {
            return false;
        }
        try {
            // The trailing separator makes the prefix test fail for a sibling directory whose name
            // merely begins with the base directory's name.
            String base = new File(context.getExternalCacheDir().getPath() + WebOfflineManager.OFFLINE_DATA_DIR).getCanonicalPath() + File.separator;
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private WebResourceResponse buildResponse(String mimeType, String encoding, final String path, Context context) {
        File file = new File(path);
        // A missing file is logged as a monitor event and null is returned, so the WebView falls
        // back to the network.
        if (!file.exists()) {
            reportMissingAsset(context, path);
            return null;
        }
        try {
            // The stream is handed to the WebResourceResponse, which reads it later; it is not
            // closed here.
            FileInputStream fileInputStream = new FileInputStream(file);
            WebResourceResponse resourceResponse = null;
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Access-Control-Allow-Origin", "*");
            headers.put("Accept-Ranges", "bytes");
            headers.put("Access-Control-Allow-Origin", "*");
            headers.put("Connection", "keep-alive");
            headers.put("Content-Length", String.valueOf(file.length()));
            headers.put("Content-Type", "font/woff; charset=UTF-8");
            headers.put("Strict-Transport-Security", "max-age=15552000; includeSubDomains");
            headers.put("X-Content-Type-Options", "nosniff");
            headers.put("X-DNS-Prefetch-Control", "off");
            headers.put("X-Download-Options", "noopen");
            headers.put("X-Frame-Options", "SAMEORIGIN");
            headers.put("X-XSS-Protection", "1; mode=block");

            // For a .js path, the context is cast to OfflineWebHost and marked as having loaded
            // offline JS, and the mark is set only if it was not already set.
            if (path.endsWith(".js") && context != null && !((OfflineWebHost) context).isOfflineJsLoaded()) {
                ((OfflineWebHost) context).setOfflineJsLoaded(true);
            }
            // From API 21, the response carries a status code, a reason phrase and headers; older
            // versions get only the MIME type, encoding and stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                resourceResponse = new WebResourceResponse(mimeType, encoding, 200, "7.1", headers, fileInputStream);
            } else {
                resourceResponse = new WebResourceResponse(mimeType, encoding, fileInputStream);
            }
            return resourceResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Listed extensions map to fixed types, and any other extension falls back to the platform
     * MimeTypeMap, which may return null. A path without an extension yields an empty string,
     * which matches none of the listed cases.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            if (extension.equals("js")) {
                return "text/javascript";
            } else if (extension.equals("css")) {
                return "text/css";
            } else if (extension.equals("html")) {
                return "text/html";
            } else if (extension.equals("ico")) {
                return "image/x-icon";
            } else if (extension.equals("jpeg") || extension.equals("jpg")) {
                return "image/jpeg";
            } else if (extension.equals("jepg")) {
                return "image/jepg";
            } else if (extension.equals("png")) {
                return "image/png";
            } else if (extension.equals("gif")) {
                return "image/gif";
            } else if (extension.equals("woff")) {
                return "application/font-woff";
            } else if (extension.equals("woff2")) {
                return "application/font-woff2";
            } else if (extension.equals("ttf")) {
                return "application/x-font-ttf";
            } else if (extension.equals("eot")) {
                return "application/vnd.ms-fontobject";
            } else if (extension.equals("svg")) {
                return "image/svg+xml";
            } else if (extension.equals("json")) {
                return "application/json";
            } else if (extension.equals("otf")) {
                return "application/vnd.ms-opentype";
            }
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    private void reportMissingAsset(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // When cashDeskInfo is set, the event id joins merchant id, uid and the current time;
        // otherwise it is just the time.
        long current = System.currentTimeMillis();
        JSONObject jsonObject = PayUtils.buildEventLog(context,
                "cjpay_offline_asset_error",
                "event",
                current,
                CashierManager.cashDeskInfo == null ? String.valueOf(current) : CashierManager.cashDeskInfo.bankCardInfo.merchant_id + CashierManager.cashDeskInfo.securityInfo.uid + current);
        try {
            if (jsonObject != null) {
                jsonObject.put("un_exists_path", filePath);
                if (CashierManager.getInstance().getObserver() != null) {
                    CashierManager.getInstance().getObserver().onMonitor("cj_pay_error", 0, jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
