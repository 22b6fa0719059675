/*
 * Shows the details of an available app update, passed in through the launching Intent, and drives
 * the APK download through the bound VersionUtils service. onCreate reads the extras, finds the
 * views, prepares a horizontal progress dialog, then starts and binds the service. Once the
 * service connects, the callback installs a progress listener and calls startUpgrade. startUpgrade
 * either starts a background download or, when the service reports one already running, reopens
 * the dialog at the current position. A Handler message resets the button label after the worker
 * thread ends.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.UpDateEntity;
import com.cymetro.wankasportwristlet.util.ResUtils;
import com.cymetro.wankasportwristlet.util.ServiceUtil;
import com.cymetro.wankasportwristlet.util.Ts;
import com.cymetro.wankasportwristlet.util.VersionUtils;

import java.util.IllegalFormatConversionException;

public class AboutAppUpgrade extends BaseTitleActivity implements
		View.OnClickListener {
	TextView text_download_new_version;
	private String nowVersion;
	private String app_updateinfo_forWeb;
	private String app_updatatime_forWeb;
	private String app_fileSize;
	private TextView tv_app_type;;
	private TextView tv_app_publish_time;
	private TextView tv_app_pakage_size;
	private TextView tv_app_new_version;
	private TextView tv_app_old_version;
	private TextView tv_app_description;
	/**
	 * Filled in init from the "appUpdateEntity" extra; init reads every display field from it, so
	 * the launching Intent must carry it.
	 */
	private UpDateEntity appUpdateEntity;
	private TextView about_app_updata_info;
	private LinearLayout btn_download_new_version;
	private TextView tv_app_pakage_size_head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app_promotion);
		nowVersion = getIntent().getStringExtra("nowVersion");
		app_updateinfo_forWeb = getIntent().getStringExtra(
				"app_updateinfo_forWeb");
		app_updatatime_forWeb = getIntent().getStringExtra(
				"app_updatatime_forWeb");
		app_fileSize = getIntent().getStringExtra("app_fileSize");
		findView();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(ResUtils.getString(this, R.string.AboutAppUpgrade_zhengZaiXiaZai));
		// Starting the service as well as binding it keeps it alive after unbindService in
		// onDestroy, so a download can carry on in the background.
		startService(new Intent(this, VersionUtils.class));
		Intent intent = new Intent(this, VersionUtils.class);
		bindService(intent, onService, Service.BIND_AUTO_CREATE);
		// init must follow findView because it writes into the views found there.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Swapping in the empty listener before unbinding stops a running download from calling
		// into this destroyed activity's dialog; versionUtils stays null if the connection never
		// completed.
		if (versionUtils != null) {
			versionUtils.setOnProgressChangeListener(NO_PROGRESS_LISTENER);
		}
		unbindService(onService);
	}

	/**
	 * Static, so it holds no reference to any activity instance.
	 */
	private static final VersionUtils.OnProgressChangeListener NO_PROGRESS_LISTENER = new VersionUtils.OnProgressChangeListener() {
		@Override
		public void onchanged(long percent) {
		}

		@Override
		public void allFileLength(int length) {
		}
	};

	/**
	 * 初始化控件
	 */
	public void findView() {
		this.setTitle(this.getResources().getString(R.string.App_shengji));
		about_app_updata_info = (TextView) this
				.findViewById(R.id.about_app_updata_info);
		about_app_updata_info.setText(app_updateinfo_forWeb);
		text_download_new_version = (TextView) findViewById(R.id.text_download_new_version);
		btn_download_new_version = (LinearLayout) findViewById(R.id.btn_download_new_version);
		btn_download_new_version.setOnClickListener(this);
		tv_app_type = (TextView) findViewById(R.id.tv_app_type);
		tv_app_publish_time = (TextView) findViewById(R.id.tv_app_publish_time);
		tv_app_pakage_size = (TextView) findViewById(R.id.tv_app_pakage_size);
		tv_app_new_version = (TextView) findViewById(R.id.tv_app_new_version);
		tv_app_description = (TextView) findViewById(R.id.tv_app_description);
		tv_app_old_version = (TextView) findViewById(R.id.tv_app_old_version);
		tv_app_pakage_size_head = (TextView) findViewById(R.id.tv_app_pakage_size_head);
	}

	public void init() {
		// 拿到实体对象
		appUpdateEntity = (UpDateEntity) getIntent().getSerializableExtra(
				"appUpdateEntity");
		tv_app_type.setText(appUpdateEntity.getProductName());
		tv_app_publish_time.setText(this.getResources().getString(
				R.string.fabushijian)
				+ appUpdateEntity.getPublishDate());
		tv_app_new_version.setText(this.getResources().getString(
				R.string.zuixinbanben)
				+ appUpdateEntity.getVersion());
		tv_app_old_version.setText(this.getResources().getString(
				R.string.updatatime)
				+ app_updatatime_forWeb);
		// The size extra gets a literal "M" suffix, so an extra of "12.5" shows as the prefix
		// followed by "12.5M".
		tv_app_pakage_size_head.setText(this.getResources().getString(
				R.string.shengjibao)
				+ app_fileSize + "M");

		System.out.println("appUpdateEntity" + appUpdateEntity.getProductName());
	}

	ProgressDialog progressDialog;
	VersionUtils versionUtils;
	ServiceConnection onService = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {
			versionUtils = ((VersionUtils.LocalBinder) rawBinder).getService();
			if (versionUtils.isdownload) {
				text_download_new_version.setText(getResources().getString(
						R.string.zhengzaihoutaigengxin));
			}
			else {
				text_download_new_version.setText(getResources().getString(
						R.string.xiazai));
			}
			versionUtils
					.setOnProgressChangeListener(new VersionUtils.OnProgressChangeListener() {

						@Override
						public void onchanged(long percent) {
							// The value is treated as a byte count: with fileLength 5242880 and
							// percent 2621440 the label reads "2.50M/5.00M".
							progressDialog.setProgress((int) percent);
							float msize;

							try {
								msize = (float) versionUtils.fileLength
										* (float) 1 / 1024 / 1024;
								float dsize = (float) percent * (float) 1
										/ (float) 1024 / (float) 1024;
								progressDialog.setProgressNumberFormat(String
										.format("%.2fM/%.2fM", dsize, msize));
							} catch (IllegalFormatConversionException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void allFileLength(int length) {
							// Replaces the max of 100 set in onCreate with the file length, so the
							// byte counts passed to setProgress fit the bar.
							progressDialog.setMax(length);
						}
					});
			Log.d("ming", "start upgrade");
			// Runs on every connection, so opening this screen begins a download at once, or shows
			// progress if one is already running.
			startUpgrade();
		}

		public void onServiceDisconnected(ComponentName classname) {
			versionUtils = null;
		}
	};

	public void startUpgrade() {
		if (ServiceUtil.isNetworkAvailable()) {
			// versionUtils is null before binding completes or after a disconnect, so a click then
			// does nothing.
			if (versionUtils == null) {
				Log.d("liu", "versionUtils=null");
				return;
			}
			if (!versionUtils.isdownload) {
				// 下载apk文件
				updateApk(appUpdateEntity.getUrl());
			} // 下载安装包
			else {
				// 直接显示下载进度条
				progressDialog.setMax(versionUtils.fileLength);
				// Scales the service's stored percent to a byte position: percent 40 of fileLength
				// 1,000,000 gives 400,000. The long cast keeps the product from overflowing int
				// before the division.
				progressDialog.setProgress((int) ((long) versionUtils.percent * versionUtils.fileLength / 100));
				progressDialog.show();
			}
		} else {
			Ts.t(R.string.AboutDeviceUpgrade_netbreak);
		}
	}

	@Override
	public void onClick(View v) {
		new Intent();
		switch (v.getId()) {
		case R.id.btn_download_new_version:
			startUpgrade();
			break;
		default:
			break;
		}

	}

	private void updateApk(final String apkUrl) {
		try {
			Log.i("ming", "updateApk" + apkUrl);

			text_download_new_version.setText(this.getResources().getString(
					R.string.zhengzaihoutaigengxin));
			progressDialog.show();
			// getFileFromServer blocks, so it runs off the main thread, and the dialog is
			// dismissed whether it returns or throws.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						versionUtils.getFileFromServer(apkUrl);
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						progressDialog.dismiss();
					}
					// The label reset goes through the handler so the TextView is changed on the
					// main thread; handleMessage ignores the code 11.
					handler.sendEmptyMessage(11);
				}

			}).start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 更新文字
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message restores the plain download label.
			text_download_new_version.setText(R.string.xiazai);
		}
	};
}
