/*
 * A bound Android Service that downloads an update package over HTTP into the apk cache directory
 * as updata.apk. Progress goes to an optional listener and to a notification. On success it
 * launches the package installer, and on failure it shows a toast. getFileFromServer blocks on
 * network and file I/O for the whole download. The static myself reference, set in onCreate, lets
 * quit() clear the shared isRun flag, which ends the read loop and stops the service.
 */
package com.cymetro.wankasportwristlet.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cymetro.common.util.StorageUtils;
import com.cymetro.wankasportwristlet.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VersionUtils extends Service {
	public int percent; //进度
	public int fileLength; //文件总大小
	public boolean isdownload; //正在下载
	OnProgressChangeListener mOnproChangeListener;
	private final IBinder binder = new LocalBinder();
	/**
	 * Shared between quit() and the download loop. getFileFromServer sets it back to true at the
	 * start, so an earlier quit does not block a new download.
	 */
	public static boolean isRun = true;
	protected static final String TAG = "VersionUtils";
	/**
	 * Shows the network-failure toast for any message, whatever its what value. The handler is
	 * bound to the looper of the thread that creates the service, so the download thread can post
	 * the toast to it.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Toast.makeText(VersionUtils.this, R.string.AboutDeviceUpgrade_netbreak, Toast.LENGTH_LONG).show();
		}
	};
	public String getVersionName(Context context)throws Exception{
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
		String version = packInfo.versionName;
		return version;
	}
	public void setOnProgressChangeListener(OnProgressChangeListener onproChangeListener){
		this.mOnproChangeListener = onproChangeListener;
	}
	public class LocalBinder extends Binder {
		public VersionUtils getService() {
			return VersionUtils.this;
		}
	}
	private static VersionUtils myself;
	/**
	 * Does nothing until onCreate has stored an instance. Clearing isRun lets the loop exit after
	 * its current read.
	 */
	public static void quit()
	{
		if (myself != null) 
		{
			isRun = false;
			NotificationUtils.getInstance(myself).loadedOk();
			myself.stopSelf();
		}
	}
	
	public File getFileFromServer(String path)  {
		//如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		File file=null;
		boolean isupdatafailure = false;
		int lastpercent = 0;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			isdownload = true;
			isRun = true;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			try {
				Log.i("ming", path);
				URL url = new URL(path);
				//建立连接
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000); //毫秒
				fileLength = conn.getContentLength();
				if(mOnproChangeListener != null){
					mOnproChangeListener.allFileLength(fileLength);
				}
				NotificationUtils.getInstance(VersionUtils.this).createNotification();
				//获取输入流
				is = conn.getInputStream();
				//把流文件写到本地，读一点写一点。
				file = new File(StorageUtils.getCacheDir("apk"), "updata.apk");
				fos = new FileOutputStream(file);
				bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				long total = 0;
				int count = 0;
				// Ends either at the end of the stream or when quit() clears isRun.
				while(isRun){
					len = bis.read(buffer);
					if(len == -1){
						break;
					}
					fos.write(buffer, 0, len);
					total = total + len;
					if (mOnproChangeListener != null) {
						mOnproChangeListener.onchanged(total);
					}
					// The notification is updated only on chunks 0, 100, 200 and so on (at most
					// about 100 KB apart with this buffer), and only when the percent has grown.
					// For example, 51200 of 204800 bytes gives 25.
					if (count++ % 100 == 0) {
						percent = (int)(total*100/fileLength);
						if (percent > lastpercent) {
							lastpercent = percent;
							NotificationUtils.getInstance(VersionUtils.this).setProgress(percent);
						}
					}
				}
				// A stop through quit counts as a failure, so the partial file is never installed.
				if (!isRun) {
					isupdatafailure = true;
				}
				// The final percent is recomputed so the notification still reaches the last value
				// when the last chunk did not fall on a 100-chunk step.
				percent = (int)(total*100/fileLength);
				if (percent > lastpercent) {
					NotificationUtils.getInstance(VersionUtils.this).setProgress(percent);
				}
			} catch (MalformedURLException e) {
				isupdatafailure = true;
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				isupdatafailure = true;
				e.printStackTrace();
			} catch (IOException e) {
				isupdatafailure = true;
				e.printStackTrace();
			}finally{
				// Each stream is closed in its own try, so a failing close does not skip the
				// others.
				try {
					if (fos != null) fos.close();
				} catch (Exception e) {
				}
				try {
					if (bis != null) bis.close();
				} catch (Exception e) {
				}
				try {
					if (is != null) is.close();
				} catch (Exception e) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			isdownload = false;
			// The failure toast goes through the handler because this method runs on the download
			// thread, not the handler's thread.
			if(!isupdatafailure){
				installApk(file,VersionUtils.this);
			}else{
				handler.sendEmptyMessage(11);
			}
			NotificationUtils.getInstance(VersionUtils.this).loadedOk();
			return file;
		} else {
			// If external storage is not mounted, it returns null without a notification or toast.
			isdownload = false;
			return file;
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();
		myself = this;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service, which has
	 * no task of its own.
	 */
	public void installApk(File file,Context mContext){
		Intent dataIntent = new Intent();
		dataIntent.setAction(Intent.ACTION_VIEW);
		dataIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		dataIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(dataIntent);
	}
	/**
	 * onchanged receives the running total of bytes written. allFileLength receives the header
	 * length once, before reading starts.
	 */
	public interface OnProgressChangeListener {
		void onchanged(long value);
		void allFileLength(int fileLength);
	}
}
