/*
 * A test screen whose buttons post sample notifications and log DNS lookups. onClick picks an
 * action by view id: two buttons show long error text in BigTextStyle or InboxStyle, one posts an
 * InboxStyle notification with placeholder text, and one resolves three host names on a worker
 * thread. Both long-text notifications share one id, so each replaces the other.
 */
package com.cymetro.wankasportwristlet.wankahessian;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.L;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class UploadTestActivity extends BaseTitleActivity {
	/**
	 * Set in onCreate; only the gps button uses it, while the other notifications fetch the
	 * manager again.
	 */
	private NotificationManager mManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_test);
        mManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dev_sport:
            showNotif2y();
			break;
		case R.id.dev_sleep:
           showNotify();
			break;
		case R.id.gps:
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle()
                    .setSummaryText("xxxxxxxxxx")
                    .setBigContentTitle("new");
            Notification notif = new NotificationCompat.Builder(this)
                    .setStyle(style)
                    .setSmallIcon(R.drawable.ce_linkicon).build();
            // Id 1 differs from the 100866 used below, so this notification sits beside the others
            // instead of replacing them.
            mManager.notify(1, notif);
			break; 
		case R.id.ip:
			// Android forbids network access on the main thread, so the lookups run on a new
			// thread; a host that fails to resolve throws and skips the hosts after it.
			new Thread() {
				@Override
				public void run() {
					try {
						printAllHost("www.baidu.com");
						printAllHost("www.google.com");
						printAllHost("data.vendor.example");
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				}
			}.start();
			break;
		default:
			break;
		}
	}

	private void printAllHost(String hostName) throws UnknownHostException {
		// getAllByName returns every address of the host, and each is logged as name and address.
		InetAddress[] addresss = InetAddress.getAllByName(hostName);
		for (InetAddress inetAddress : addresss) {
			L.p(inetAddress.getHostName(),inetAddress.getHostAddress());
		}
	}

    private void showNotify(){
        String notified_content = "上传数据到服务器出错";
        String notified_info = "当前系统时间大于服务器时间，上传数据到服务器出错";
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notif = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ce_linkicon)
                .setStyle(new NotificationCompat.InboxStyle().setBigContentTitle(notified_content).setSummaryText(notified_info))
                .build();
        // Same id as showNotif2y, so whichever runs last replaces the other.
        manager.notify(100866, notif);
    }
    private void showNotif2y(){
        String notified_content = "上传数据到服务器出错上传数据到服务器出错上传数据到服务器出错上传数据到服务器出错上传数据到服务器出错上传数据到服务器出错";
        String notified_info = "当前系统时间大于服务器时间，数据不会在服务器保存当前系统时间大于服务器时间，数据不会在服务器保存当前系统时间大于服务器时间，数据不会在服务器保存当前系统时间大于服务器时间，数据不会在服务器保存当前系统时间大于服务器时间，数据不会在服务器保存";
        NotificationManager manager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notif=new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ce_linkicon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx").setBigContentTitle(notified_content).setSummaryText(notified_info))
                .build();
        manager.notify(100866, notif);

    }

}
