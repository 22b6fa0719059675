/*
 * Process-wide singleton that shows an ongoing progress notification built from the
 * notification_item layout. That layout's resource id also serves as the notification id.
 * createNotification must run first, because it creates the Notification, RemoteViews and
 * NotificationManager that setProgress, loadedOk and loadedCancle reuse. Each update is posted
 * again under the same id, so it replaces the one shown before.
 */
package com.cymetro.wankasportwristlet.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.cymetro.wankasportwristlet.R;

public class NotificationUtils {

    static NotificationUtils mNotificationUtils;
    Context context;
    Notification notification;
    NotificationManager notificationManager;
    RemoteViews contentView;
    String app_name ;
    private NotificationUtils(Context context){
        this.context=context;
        app_name= context.getResources().getString(R.string.app_name);
    }

    /**
     * Only the first caller's context is stored. Contexts passed on later calls are ignored.
     */
    public synchronized static NotificationUtils getInstance(Context context){
        if(mNotificationUtils==null)
            mNotificationUtils=new NotificationUtils(context);
        return mNotificationUtils;
    }

    /**
     * Starts the bar at 0 of 100 with the text "0%". FLAG_ONGOING_EVENT keeps the user from
     * swiping it away while the transfer runs.
     */
    public void createNotification() {
        notification = new Notification(
                R.drawable.ce_linkicon,
                context.getResources().getString(R.string.app_name), System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        contentView = new RemoteViews(context.getPackageName(), R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle, app_name);
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = contentView;
        notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(R.layout.notification_item, notification);
    }

    /**
     * updateCount is treated as a percentage of a bar whose maximum is 100. For example, 45 shows
     * "45%" and fills the bar to 45.
     */
    public void setProgress(int updateCount) {
        contentView.setTextViewText(R.id.notificationPercent, updateCount + "%");
        contentView.setProgressBar(R.id.notificationProgress, 100, updateCount, false);
        notification.contentView = contentView;
        notificationManager.notify(R.layout.notification_item, notification);
    }

    /**
     * 上传下载成功：取消通知
     */
    public void loadedOk() {
        // The flag change is never posted; the notification is simply removed.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.cancel(R.layout.notification_item);
    }

    /**
     * 上传下载失败的通知
     */
    public void loadedCancle() {
        // Makes the stored notification clearable and posts it again in place of the progress one.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context, app_name, "", null);
        notificationManager.notify(R.layout.notification_item, notification);
    }
}
