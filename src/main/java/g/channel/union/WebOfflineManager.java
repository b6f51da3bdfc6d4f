/*
 * Keeps offline web bundles in step with a remote JSON config. downloadConfig fetches the config
 * with OkHttp and passes it to saveOfflineData, which computes an on/off status, reports it, and
 * for each valid channel rebuilds that channel's URL match rules and queues a bundle download.
 * Rules live in four WithdrawPrefs maps: one maps channel to version, and three hold static, ajax
 * and html patterns whose values have the form channel;htmlFile. They are persisted only after a
 * channel download succeeds. OfflineResourceInterceptor reads the pattern maps and the
 * OFFLINE_DATA_DIR layout to serve requests.
 */
package g.channel.union;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 页面离线化
 */
public class WebOfflineManager {
    public static final String DATA_MATCH_PATTERN_KEY = "tt_cj_pay_web_offline_data_match_pattern";
    /**
     * Stores the last computed status: 1 for on, 0 for off.
     */
    public static final String DATA_STATUS_KEY = "tt_cj_pay_web_offline_data_status";
    /**
     * Key of the persisted channel-to-version map, used to tell new or changed bundles from ones
     * already known.
     */
    public static final String CHANNEL_DATA_KEY = "tt_cj_pay_web_offline_channel_data";
    public static final String STATIC_RESOURCE_MATCH_PATTERN_KEY = "tt_cj_pay_web_offline_static_resource_match_pattern";
    public static final String AJAX_MATCH_PATTERN_KEY = "tt_cj_pay_web_offline_ajax_match_pattern";
    public static final String HTML_RESOURCE_MATCH_PATTERN_KEY = "tt_cj_pay_web_offline_html_resource_match_pattern";

    /**
     * Appended directly to the external cache path, so it needs both its leading and trailing
     * slashes; each channel's directory sits right inside it.
     */
    public static final String OFFLINE_DATA_DIR = "/ttcjpayWebData/";

    /**
     * A single thread, so cache deletions run one after another.
     */
    private static final ExecutorService DOWNLOAD_EXECUTOR = Executors.newSingleThreadExecutor();


    /**
     * A non-empty url is fetched as given. Otherwise the default address is built from the user
     * id: an empty id gives CJPay.json and id 42 gives CJPay_42.json, followed by a millisecond
     * timestamp query.
     */
    public static void downloadConfig(String useid, final Context context, String url) {
        if (context == null) {
            return;
        }
        try {
            String name = null;
            String dist = "https://cdn.example/obj/dump-v2-public/";
            name = TextUtils.isEmpty(useid) ? "CJPay.json" : "CJPay_" + useid + ".json";
            long timestamp = System.currentTimeMillis();
            dist = dist + name + "?timestamp=" + timestamp;
            String urlstr;
            if (!TextUtils.isEmpty(url)) {
                urlstr = url;
            } else {
                urlstr = dist;
            }

            Request request = new Request.Builder().url(urlstr).build();
            // The call is asynchronous. Failures are ignored, and the response is handled on
            // OkHttp's callback thread, so saveOfflineData runs off the main thread.
            NetworkClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
                                                                     @Override
                                                                     public void onFailure(Call call, IOException e) {

                                                                     }

                                                                     @Override
                                                                     public void onResponse(Call call, Response response) throws IOException {
                                                                         String responseStr = response.body().string();
                                                                         JSONObject jsonObject;
                                                                         try {
                                                                             // A body that is not a JSON object throws and is
                                                                             // only printed, which leaves the stored rules
                                                                             // untouched.
                                                                             jsonObject = new JSONObject(responseStr);
                                                                             saveOfflineData(jsonObject, context);
                                                                         } catch (Exception e) {
                                                                             e.printStackTrace();
                                                                         }
                                                                     }
                                                                 }
            );
        } catch (Exception e) {

        }
    }

    public static void downloadConfigDefault(String useid, final Context context) {
        // An empty url makes downloadConfig build its default address from useid.
        downloadConfig(useid, context, "");
    }

    /**
     * For every non-null config, the status is reported and stored, even when it is off. Rule work
     * happens only when the status is 1 and channels exist. An off status leaves existing rules
     * and files in place.
     */
    public static void saveOfflineData(JSONObject json, Context context) {
        if (context == null) {
            return;
        }
        if (json != null) {
            //上报数据
            AgreementBundle bean = OfflineConfigParser.parse(json);
            int status = computeOfflineStatus(bean);
            reportOfflineStatus(context, status);

            WithdrawPrefs.putInt2(DATA_STATUS_KEY, status);
            if (status == 1) {
                if (bean.channels != null && bean.channels.size() > 0) {

                    // channel -> version
                    final Map<String, String> channelRulesMap = WithdrawPrefs.getMap(CHANNEL_DATA_KEY);
                    // static resource match rules
                    final Map<String, String> urlMap = WithdrawPrefs.getMap(STATIC_RESOURCE_MATCH_PATTERN_KEY);
                    // ajax match rules
                    final Map<String, String> ajaxMap = WithdrawPrefs.getMap(AJAX_MATCH_PATTERN_KEY);
                    // html page match rules
                    final Map<String, String> multiUrlMap = WithdrawPrefs.getMap(HTML_RESOURCE_MATCH_PATTERN_KEY);

                    // When stored versions exist, the loaded maps are edited in place. Otherwise
                    // fresh maps are built, so pattern entries from earlier configs are not
                    // carried over.
                    if (channelRulesMap != null && channelRulesMap.size() > 0) { // overwirte old rules
                        for (int i = 0; i < bean.channels.size(); i++) {
                            final OfflineChannelBean channelBean = bean.channels.get(i);
                            // Invalid channels are skipped entirely, and their stored version and
                            // rules stay as they were.
                            if (isValidChannel(channelBean)) {
                                if (channelRulesMap.containsKey(channelBean.channel)) {
                                    // same version already known, download only if not finished
                                    if (channelRulesMap.get(channelBean.channel).equals(channelBean.version)) {
                                        // When the version is unchanged, rules are rebuilt and the
                                        // bundle fetched again only if the channel directory lacks
                                        // its finished marker or there is no external cache. For
                                        // example, version 3 both stored and offered, with a
                                        // finished file present in that channel's directory, does
                                        // nothing.
                                        if (context == null || context.getExternalCacheDir() == null || !isDownloaded(context.getExternalCacheDir().getPath() + OFFLINE_DATA_DIR + channelBean.channel)) {
                                            // Old entries for this channel are removed first, so
                                            // paths dropped from the new config stop matching.
                                            removeChannelRules(urlMap, ajaxMap, multiUrlMap, channelBean);
                                            indexChannelRules(urlMap, ajaxMap, multiUrlMap, channelBean);
                                            if (context != null && context.getExternalCacheDir() != null) {
                                                // Enqueueing needs the external cache because
                                                // bundles are written under it. Without a cache, the
                                                // rules are rebuilt in memory but this pass never
                                                // saves them.
                                                OfflineDownloadQueue.getInstance().enqueueDownload(channelBean.channel, channelBean.url, new OfflineChannelDownloader.DownloadCallback() {
                                                    @Override
                                                    public void onFinished(boolean success) {
                                                        // Persisting waits for a successful download. The
                                                        // whole shared map set is saved at that point,
                                                        // including edits made for other channels in this
                                                        // pass.
                                                        if (success) {
                                                            saveRules(channelRulesMap, urlMap, ajaxMap, multiUrlMap, context);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    } else {// 存在不同版本的规则,重新下载
                                        // The new version is recorded in the map now, but it
                                        // reaches storage only through saveRules after a download
                                        // succeeds.
                                        channelRulesMap.put(channelBean.channel, channelBean.version);
                                        removeChannelRules(urlMap, ajaxMap, multiUrlMap, channelBean);
                                        indexChannelRules(urlMap, ajaxMap, multiUrlMap, channelBean);
                                        if (context != null && context.getExternalCacheDir() != null) {
                                            OfflineDownloadQueue.getInstance().enqueueDownload(channelBean.channel, channelBean.url, new OfflineChannelDownloader.DownloadCallback() {
                                                @Override
                                                public void onFinished(boolean success) {
                                                    if (success) {
                                                        saveRules(channelRulesMap, urlMap, ajaxMap, multiUrlMap, context);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } else { //原来不存在该渠道规则 下载
                                    // Same steps as a version change. Removal still runs, because
                                    // pattern entries naming this channel can exist without a
                                    // version entry.
                                    channelRulesMap.put(channelBean.channel, channelBean.version);
                                    removeChannelRules(urlMap, ajaxMap, multiUrlMap, channelBean);
                                    indexChannelRules(urlMap, ajaxMap, multiUrlMap, channelBean);
                                    if (context != null && context.getExternalCacheDir() != null) {
                                        OfflineDownloadQueue.getInstance().enqueueDownload(channelBean.channel, channelBean.url, new OfflineChannelDownloader.DownloadCallback() {
                                            @Override
                                            public void onFinished(boolean success) {
                                                if (success) {
                                                    saveRules(channelRulesMap, urlMap, ajaxMap, multiUrlMap, context);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } else { //初次下载所有

                        // First run: fresh maps collect only valid channels, and each successful
                        // download saves the maps as they stand at that moment.
                        final Map<String, String> newchannelRulesMap = new HashMap<String, String>();
                        final Map<String, String> newUrlMap = new HashMap<String, String>();
                        final Map<String, String> newAjaxUrlMap = new HashMap<String, String>();
                        final Map<String, String> newMultiUrlMap = new HashMap<String, String>();
                        for (int i = 0; i < bean.channels.size(); i++) {
                            final OfflineChannelBean channelBean = bean.channels.get(i);
                            if (isValidChannel(channelBean)) {
                                newchannelRulesMap.put(channelBean.channel, channelBean.version);
                                indexChannelRules(newUrlMap, newAjaxUrlMap, newMultiUrlMap, channelBean);
                                if (context != null && context.getExternalCacheDir() != null) {
                                    OfflineDownloadQueue.getInstance().enqueueDownload(channelBean.channel, channelBean.url, new OfflineChannelDownloader.DownloadCallback() {
                                        @Override
                                        public void onFinished(boolean success) {
                                            if (success) {
                                                saveRules(newchannelRulesMap, newUrlMap, newAjaxUrlMap, newMultiUrlMap, context);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * Deletes asynchronously. Entries directly inside the offline directory are removed, and a
     * channel directory is removed with its contents. A non-empty channel deletes just the first
     * entry with exactly that name, and an empty channel deletes every such entry.
     */
    public static void clearCache(Context context, final String channel) {
        if (context == null || context.getExternalCacheDir() == null) {
            return;
        }
        // Existence is checked on the caller's thread. Listing and deletion happen later on
        // DOWNLOAD_EXECUTOR, where any exception is swallowed.
        final File dir = new File(context.getExternalCacheDir().getPath() + OFFLINE_DATA_DIR);
        if (!dir.exists()) {
            return;
        }
        DOWNLOAD_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    File[] files = dir.listFiles();
                    if (files == null || files.length <= 0) {
                        return;
                    }
                    for (File file : files) {
                        if (file.exists()) {
                            if (!TextUtils.isEmpty(channel)) {
                                if (channel.equals(file.getName())) {
                                    FileUtils.deleteRecursively(file, true);
                                    break;
                                }
                            } else {
                                FileUtils.deleteRecursively(file, true);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * A channel counts as downloaded only when its directory holds a file named finished. A
     * directory without it makes saveOfflineData fetch the bundle again even when the version is
     * unchanged.
     */
    private static boolean isDownloaded(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File finishFile = new File(path, "finished");
        return finishFile.exists();
    }


    /**
     * channel, url, version and a non-empty hosts list are all required. At least one of
     * staticPath, a non-empty ajaxPaths or htmlPath must also be set, so that indexChannelRules has
     * something to add.
     */
    private static boolean isValidChannel(OfflineChannelBean bean) {
        if (bean == null) {
            return false;
        }
        if (TextUtils.isEmpty(bean.channel)) {
            return false;
        }
        if (TextUtils.isEmpty(bean.url)) {
            return false;
        }
        if (TextUtils.isEmpty(bean.version)) {
            return false;
        }
        if (bean.hosts == null || bean.hosts.size() == 0) {
            return false;
        }

        return !TextUtils.isEmpty(bean.staticPath) ||
                (bean.ajaxPaths != null && bean.ajaxPaths.size() != 0) ||
                !TextUtils.isEmpty(bean.htmlPath);
    }


    /**
     * Rule values have the form "channel;htmlFile". This returns the part after the first ';',
     * e.g. "pay;index.html" gives "index.html", and "pay" alone gives "".
     */
    public static String getPathFromValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // String.split drops trailing empty pieces, so pay; yields one piece and gives an empty
        // result.
        final String SEGMENTER = ";";
        String[] vals = value.split(SEGMENTER);
        if (vals != null && vals.length > 1) {
            return vals[1];
        }
        return "";
    }

    /**
     * Returns the part before the first ';'. For example, pay;index.html gives pay, and a value
     * without ';' is returned whole. A leading ';' gives an empty channel.
     */
    public static String getChannelFromValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        final String SEGMENTER = ";";
        String[] vals = value.split(SEGMENTER);
        if (vals != null && vals.length > 0) {
            return vals[0];
        }
        return "";
    }


    /**
     * For every host, the keys are that host joined with staticPath, with each ajax path, and
     * with htmlPath. Every value is "channel;htmlFile". For example, host "static" with staticPath
     * "123" gives key "static123". A map allocated here for a null argument is not visible to the
     * caller.
     */
    private static void indexChannelRules(Map<String, String> staticRules, Map<String, String> ajaxRules,
                                          Map<String, String> htmlRules, OfflineChannelBean channel) {
        if (channel == null) {
            return;
        }
        // Keys are plain concatenations with no separator. A later put overwrites an equal key,
        // even one written for another channel.
        for (int i = 0; i < channel.hosts.size(); i++) {
            if (!TextUtils.isEmpty(channel.staticPath)) {
                if (staticRules == null) {
                    staticRules = new HashMap<String, String>();
                }
                staticRules.put(
                        channel.hosts.get(i) + channel.staticPath,
                        channel.channel + ";" + channel.htmlFile
                );
            }
            if (channel.ajaxPaths != null && channel.ajaxPaths.size() > 0) {
                if (ajaxRules == null) {
                    ajaxRules = new HashMap<String, String>();
                }
                for (int j = 0; j < channel.ajaxPaths.size(); j++) {
                    ajaxRules.put(
                            channel.hosts.get(i) + channel.ajaxPaths.get(j),
                            channel.channel + ";" + channel.htmlFile
                    );
                }
            }
            if (!TextUtils.isEmpty(channel.htmlPath)) {
                if (htmlRules == null) {
                    htmlRules = new HashMap<String, String>();
                }
                htmlRules.put(
                        channel.hosts.get(i) + channel.htmlPath,
                        channel.channel + ";" + channel.htmlFile
                );
            }
        }
    }

    private static void removeChannelRules(Map<String, String> staticRules, Map<String, String> ajaxRules, Map<String, String> htmlRules, OfflineChannelBean channel) {
        removeChannelInMap(staticRules, channel);
        removeChannelInMap(ajaxRules, channel);
        removeChannelInMap(htmlRules, channel);
    }

    /**
     * Removes every entry whose value has this channel as its channel part. It removes through the
     * iterator, so the map can be changed during the walk.
     */
    private static void removeChannelInMap(Map<String, String> rules, OfflineChannelBean channel) {
        if (channel == null) {
            return;
        }
        if (rules != null && rules != null && rules.size() > 0) {
            Set<Map.Entry<String, String>> entrys = rules.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrys.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (getChannelFromValue(entry.getValue()).equals(channel.channel)) {
                    iterator.remove();
                }
            }
        }

    }

    /**
     * The four maps are written in a fixed order. Any of them that is null or empty keeps its
     * earlier stored value, because saveRule skips it.
     */
    public static void saveRules(Map<String, String> channelRulesMap, Map<String, String> urlMap,
                                 Map<String, String> ajaxMap, Map<String, String> multiUrlMap, Context context) {
        if (context == null) {
            return;
        }
        saveRule(CHANNEL_DATA_KEY, channelRulesMap, context);
        saveRule(STATIC_RESOURCE_MATCH_PATTERN_KEY, urlMap, context);
        saveRule(AJAX_MATCH_PATTERN_KEY, ajaxMap, context);
        saveRule(HTML_RESOURCE_MATCH_PATTERN_KEY, multiUrlMap, context);
    }

    private static void saveRule(String SP_key, Map<String, String> map, Context context) {
        if (TextUtils.isEmpty(SP_key) || context == null) {
            return;
        }
        // Removing before putting replaces the stored map as a whole instead of merging into it.
        if (map != null && map.size() > 0) {
            WithdrawPrefs.remove(SP_key);
            WithdrawPrefs.putMap(SP_key, map);
        }
    }

    private static void reportOfflineStatus(Context context, int status) {
        Map<String, String> params = PayUtils.getRequestParams(context, "");
        // Status 1 is reported as open and anything else as close.
        params.put("action", status == 1 ? "open" : "close");
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_offline_web", params);
        }
    }


    /**
     * Status 1 requires status to be exactly 1 and the current version name to be absent from
     * disabledVersions. A null bundle, or any other case, gives 0.
     */
    private static int computeOfflineStatus(AgreementBundle bean) {
        if (bean == null) {
            return 0;
        }
        if (bean.status == 1 && (bean.disabledVersions == null || bean.disabledVersions.size() == 0 || !bean.disabledVersions.contains(
                CashierManager.getVersionName2()
        ))) {
            return 1;
        }
        return 0;
    }
}
