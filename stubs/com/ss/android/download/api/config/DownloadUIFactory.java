// Stand-in for the maker's download library: the toasts, dialogs and notifications the app draws for it.
package com.ss.android.download.api.config;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.model.DownloadAlertDialogInfo;

public interface DownloadUIFactory {
    void showToastWithDuration(int duration, Context context, DownloadModel model, String msg, Drawable icon, int gravity);

    Dialog showAlertDialog(DownloadAlertDialogInfo info);

    Notification buildNotification(NotificationCompat.Builder builder);
}
