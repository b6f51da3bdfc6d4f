/*
 * Sets up the shared downloader once per process and hands it out. getDownloader runs init with
 * the app context kept in SdkCoreData, then returns the downloader instance. The first init runs
 * setupDownloader, which installs toast, dialog and notification handling, a settings provider and
 * an event logger. It then starts the downloader with a builder made from the current settings.
 * getDownloadSettings reads the remote download config each time it is called, both for the
 * provider and for the builder.
 */
package g.channel.union;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bytedance.ralrino.module.download.settings.IDownloadSettings;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ss.android.download.api.config.DownloadEventLogger;
import com.ss.android.download.api.config.DownloadSettings;
import com.ss.android.download.api.config.DownloadUIFactory;
import com.ss.android.download.api.config.IUrlHandler;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.model.DownloadAlertDialogInfo;
import com.ss.android.download.api.model.DownloadEventModel;
import com.ss.android.downloadlib.TTDownloader;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;
import com.bytedance.news.common.settings.SettingsManager;
import com.ralrino.ToastUtils;

import org.json.JSONObject;

public class DownloadManagerHolder {

    private static final String TAG = "DownloadManagerHolder";
    /**
     * Volatile so the unlocked check in init sees a true written by another thread.
     */
    private static volatile boolean initialized;

    public static TTDownloader getDownloader() {
        // Depends on SdkCoreData.appContext having been set before the first call, since setup and
        // the returned instance both use it.
        Context context = SdkCoreData.appContext;
        init(context);
        return TTDownloader.inst(context);
    }

    /**
     * 广告下载组件初始化
     */
    public static void init(Context context) {
        // Double-checked lock: the outer check skips locking once set up, and the inner one stops
        // two threads that both passed the outer check from configuring twice.
        if (!initialized) {
            synchronized (DownloadManagerHolder.class) {
                if (!initialized) {
                    setupDownloader(context);
                    // Set only after setup returns, so if setupDownloader throws, the next call
                    // tries again.
                    initialized = true;
                }
            }
        }
    }

    private static void setupDownloader(Context context) {
        TTDownloader.inst(context)
                .getDownloadConfigure()
                .setDownloadUIFactory(new DownloadUIFactory() {
                    @Override
                    public void showToastWithDuration(
                            int duration,
                            @Nullable Context context,
                            @Nullable DownloadModel model, String msg,
                            Drawable icon,
                            int gravity) {
                        // Only the context and message are used; duration, model, icon and gravity
                        // are ignored.
                        ToastUtils.showToast(context, msg);
                    }

                    @Override
                    public Dialog showAlertDialog(@NonNull DownloadAlertDialogInfo alertDialogInfo) {
                        return buildAlertDialog(alertDialogInfo);
                    }

                    @Override
                    public Notification buildNotification(@NonNull NotificationCompat.Builder builder) {
                        Notification notification = builder.build();
                        // FLAG_ONGOING_EVENT keeps the user from swiping the download notification
                        // away.
                        notification.flags |= Notification.FLAG_ONGOING_EVENT;
                        return notification;
                    }
                })
                .setDownloadSettings(new DownloadSettings() {
                    @Override
                    public JSONObject get() {
                        // Called by the downloader whenever it asks for settings, so it sees the
                        // config current at that moment, not just the one read at startup.
                        return getDownloadSettings();
                    }
                })
                .setEventLogger(new DownloadEventLogger() {
                    @Override
                    public void onEvent(@NonNull DownloadEventModel model) {
                    }

                    @Override
                    public void onV3Event(@NonNull DownloadEventModel model) {

                        JSONObject eventParams = model.getV3EventParams();
                        if (eventParams == null) {
                            eventParams = new JSONObject();
                        }
                        try {
                            //附加用户信息
                            eventParams.put("passport_uid", String.valueOf(GameSdkConfig.getsUserId()));
                            eventParams.put("sdk_open_id", String.valueOf(GameSdkConfig.getUniqueId()));
                        } catch (Throwable ignored) {
                        }

                        SdkCoreData.getInstance().sendLog(model.getV3EventName(), eventParams);

                    }
                })
                .setUrlHandler(new IUrlHandler() {
                    @Override
                    public boolean openUrl(Context context, String url) {
                        if (context != null && !TextUtils.isEmpty(url)) {
                        }
                        return false;
                    }
                })
                .initDownloader(createDownloaderBuilder(context, getDownloadSettings()));
    }

    @NonNull
    private static JSONObject getDownloadSettings() {
        DownloadConfig downloadConfig = SettingsManager.obtain(IDownloadSettings.class).getDownloadConfig();
        if (downloadConfig != null && downloadConfig.downloaderSettings != null) {
            try {
                return new JSONObject(downloadConfig.downloaderSettings);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return new JSONObject();
    }

    private static DownloaderBuilder createDownloaderBuilder(Context context,
                                                             JSONObject downloadSettings
    ) {

        DownloaderBuilder builder = new DownloaderBuilder(context);
        DownloadConfig downloadConfig = SettingsManager.obtain(IDownloadSettings.class).getDownloadConfig();
        // Zero is treated as unset, leaving the builder's own default switch in place.
        if (downloadConfig != null && downloadConfig.downloaderExpSwitch != 0) {
            builder.downloadExpSwitch(downloadConfig.downloaderExpSwitch);
        }
        builder
                .maxDownloadPoolSize(8)
                .downloadSetting(downloadSettings);
        return builder;

    }

    private static Dialog buildAlertDialog(DownloadAlertDialogInfo alertDialogInfo) {
        if (alertDialogInfo == null) {
            return null;
        }
        // show() runs inside this chain, so the dialog is already visible when the touch-outside,
        // cancel listener and icon below are applied.
        AlertDialog alertDialog = new AlertDialog.Builder(alertDialogInfo.mContext)
                .setTitle(alertDialogInfo.mTitle)
                .setMessage(alertDialogInfo.mMessage)
                .setPositiveButton(alertDialogInfo.mPositiveBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each button checks the status listener at click time, because the dialog
                        // info may carry none.
                        if (alertDialogInfo.mDialogStatusChangedListener != null) {
                            alertDialogInfo.mDialogStatusChangedListener.onPositiveBtnClick(dialog);
                        }
                    }
                })
                .setNegativeButton(alertDialogInfo.mNegativeBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialogInfo.mDialogStatusChangedListener != null) {
                            alertDialogInfo.mDialogStatusChangedListener.onNegativeBtnClick(dialog);
                        }
                    }
                }).show();

        alertDialog.setCanceledOnTouchOutside(alertDialogInfo.mCancelableOnTouchOutside);
        // Cancel by back key or outside touch is reported separately from the two buttons.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (alertDialogInfo.mDialogStatusChangedListener != null) {
                    alertDialogInfo.mDialogStatusChangedListener.onCancel(dialog);
                }
            }
        });
        if (alertDialogInfo.mIcon != null) {
            alertDialog.setIcon(alertDialogInfo.mIcon);
        }

        return alertDialog;
    }
}
