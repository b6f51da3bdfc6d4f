/*
 * Wraps the shared downloader for one screen, tracking each URL's download model and status
 * listener and forwarding download events to one IDownloadControllerListener. subscribe and action
 * create a model per URL and bind it under this instance's hash id. onPause unbinds them all, and
 * onResume binds them again from the kept maps. onDestroy unbinds, clears both maps and removes
 * the completed-download listener the constructor registered. The inner DownloadStatusListener
 * attaches the stored model to each status callback, and cancellation arrives separately through
 * onCanceled.
 */
package g.channel.union;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.ugame.module.download.api.IDownloadController;
import com.bytedance.ugame.module.download.api.IDownloadControllerListener;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.download.extend.DownloadCompletedListener;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadlib.TTDownloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadControllerImpl implements IDownloadController, DownloadCompletedListener {

    private IDownloadControllerListener listener;
    /**
     * Keyed by download URL; holds models from both subscribe and action, while statusListeners
     * holds entries only for subscribed URLs.
     */
    private Map<String, AdDownloadModel> downloadModels;
    private Map<String, DownloadStatusChangeListener> statusListeners;
    /**
     * Identity hash of this controller, used as the bind id so unbind removes only this
     * controller's bindings.
     */
    private int hashId;
    private String appPackageName;
    private String page;

    public DownloadControllerImpl(IDownloadControllerListener listener, String page) {
        downloadModels = new HashMap<String, AdDownloadModel>();
        statusListeners = new HashMap<String, DownloadStatusChangeListener>();
        this.listener = listener;
        this.hashId = hashCode();
        this.page = page;
        // Registered for every download the shared downloader runs, so onDestroy must remove it
        // and onCanceled filters by URL.
        DownloadManagerHolder.getDownloader().addDownloadCompletedListener(this);
    }

    @Override
    public void onResume(Context context) {
        if (context != null) {
            for (Map.Entry<String, AdDownloadModel> item : downloadModels.entrySet()) {
                if (item != null && !TextUtils.isEmpty(item.getKey()) && item.getValue() != null) {
                    // URLs added only by action have no status listener, so they are bound again
                    // with null, as action first bound them.
                    DownloadManagerHolder.getDownloader().bind(context, hashId, statusListeners.get(item.getKey()), item.getValue());
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Unbinds but keeps both maps, so onResume can bind the same models again.
        for (AdDownloadModel item : downloadModels.values()) {
            if (item != null) {
                DownloadManagerHolder.getDownloader().unbind(item.getDownloadUrl(), hashId);
            }
        }
    }

    @Override
    public void onDestroy() {
        onPause();
        DownloadManagerHolder.getDownloader().removeDownloadCompletedListener(this);
        downloadModels.clear();
        statusListeners.clear();
    }

    @Override
    public void subscribe(Context context, String url, String appName,
                          String pkgName
    ) {
        if (context == null || listener == null || StringUtils.isBlank(url)) {
            return;
        }

        // A URL already subscribed is not bound again, and the first appName and pkgName stay in use.
        if (!statusListeners.containsKey(url)) {
            AdDownloadModel model = buildDownloadModel(url, appName, pkgName);
            // This local listener shadows the field; the guard above checked the field, which the
            // new status listener forwards to.
            DownloadStatusListener listener = new DownloadStatusListener(model);
            DownloadManagerHolder.getDownloader().bind(context, hashId, listener, model);
            downloadModels.put(url, model);
            statusListeners.put(url, listener);
        }
    }

    @Override
    public void action(Context context,
                       String url,
                       String appName,
                       String pkgName
    ) {
        if (context == null || url == null) {
            return;
        }
        // A new model is built on every call, but for an already-known URL it is not stored; its
        // URL and id (the URL's hashCode) match the stored model, so the action targets the same
        // download.
        AdDownloadModel model = buildDownloadModel(url, appName, pkgName);
        if (!downloadModels.containsKey(url)) {
            downloadModels.put(url, model);
            DownloadManagerHolder.getDownloader().bind(context, hashId, null, model);
        }
        AdDownloadEventConfig downloadEventConfig = new AdDownloadEventConfig.Builder().setIsEnableV3Event(true).build();
        DownloadManagerHolder.getDownloader().action(
                model.getDownloadUrl(),
                model.getId(),
                2,
                downloadEventConfig,
                null);

    }

    private AdDownloadModel buildDownloadModel(String url, String appName,
                                               String pkgName
    ) {
        // 用下载地址和本应用包名的哈希值拼出 apk 文件名，使各应用的文件名互不相同
        if (TextUtils.isEmpty(appPackageName)) {
            // Looked up once and cached in the field for later models.
            appPackageName = SdkCoreData.getInstance().getAppContext().getPackageName();
        }
        // For example, if the hash of url plus package name is -12345, the file name is pkgName +
        // "-12345.apk"; a negative hash keeps its minus sign.
        String nameHash = String.valueOf((url + appPackageName).hashCode());
        return new AdDownloadModel.Builder()
                .setAdId(url.hashCode())
                .setDownloadUrl(url)
                .setFileName(pkgName + nameHash + ".apk")
                .setAppName(appName)
                .setExtra(buildExtraJson(appName, pkgName))
                .build();
    }

    private JSONObject buildExtraJson(String appName,
                                      String pkgName
    ) {
        // On Android's JSONObject a null value removes its key, so a null appName, pkgName or page
        // is left out of the extra.
        JSONObject extra = new JSONObject();
        try {
            extra.put("package_name", pkgName);
            extra.put("game_name", appName);
            extra.put("page", page);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return extra;
    }

    @Override
    public void unSubscribe(String url) {
        // Nothing is unbound when no controller listener was given, matching subscribe, which
        // records nothing in that case.
        if (listener != null && url != null) {
            DownloadManagerHolder.getDownloader().unbind(url, hashId);
            downloadModels.remove(url);
            statusListeners.remove(url);
        }
    }

    @Override
    public void cancel(String url) {
        if (url == null) {
            return;
        }
        // Leaves both maps untouched; the shared downloader reports the cancellation back through
        // onCanceled.
        DownloadManagerHolder.getDownloader().cancel(url);
    }

    @Override
    public DownloadInfo queryDownload(String url) {
        if (url == null) {
            return null;
        }
        // Reads download state by URL from the downloader directly, so the URL need not be
        // subscribed here.
        return TTDownloader.getDownloadInfo(url);
    }

    /**
     * Non-static, so each callback reaches the enclosing controller's listener field; it pairs
     * that listener with the model it was built for.
     */
    class DownloadStatusListener implements DownloadStatusChangeListener {
        private AdDownloadModel downloadModel;

        public DownloadStatusListener(AdDownloadModel model) {
            downloadModel = model;
        }

        @Override
        public void onIdle() {
            listener.onIdle(downloadModel);
        }

        /**
         * Start events are not forwarded.
         */
        @Override
        public void onDownloadStart(@NonNull DownloadModel model, @Nullable DownloadController controller) {

        }

        @Override
        public void onDownloadActive(DownloadShortInfo info, int percent) {
            listener.onDownloadActive(downloadModel, info, percent);
        }

        @Override
        public void onDownloadPaused(DownloadShortInfo info, int percent) {
            listener.onDownloadPaused(downloadModel, info, percent);
        }

        @Override
        public void onDownloadFailed(DownloadShortInfo info) {
            listener.onDownloadFailed(downloadModel, info);
        }

        @Override
        public void onInstalled(DownloadShortInfo info) {
            listener.onInstalled(downloadModel, info);
        }

        @Override
        public void onDownloadFinished(DownloadShortInfo info) {
            listener.onDownloadFinished(downloadModel, info);
        }
    }

    @Override
    public void onDownloadStart(@NonNull DownloadModel model, @Nullable DownloadController controller, @Nullable DownloadEventConfig eventConfig) {

    }

    @Override
    public void onDownloadFailed(@NonNull DownloadInfo downloadInfo, final BaseException e, final String failedResumeCause) {

    }

    @Override
    public void onCanceled(DownloadInfo downloadInfo) {
        // The completed listener sees all downloads, so only URLs this controller tracks are
        // passed on.
        if (!downloadModels.containsKey(downloadInfo.getUrl())) {
            return;
        }
        listener.onCanceled(downloadModels.get(downloadInfo.getUrl()));
    }

    /**
     * Finish and install events from the completed listener are ignored; subscribed URLs receive
     * them through DownloadStatusListener instead.
     */
    @Override
    public void onDownloadFinished(DownloadInfo downloadInfo, String s) {

    }

    @Override
    public void onInstalled(DownloadInfo downloadInfo, String s) {

    }
}
