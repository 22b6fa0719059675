/*
 * Base activity that binds to XmppConnectionService for its whole lifetime. It binds in onCreate
 * with BIND_AUTO_CREATE, which also starts the service if needed, and unbinds in onDestroy. Once
 * connected, it stores the service from the binder and calls bindServiceSuccess, a hook subclasses
 * override. mXmppConnectionService is null until that callback, so subclasses should use it only
 * after bindServiceSuccess.
 */
package com.cymetro.wankasportwristlet.common;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.XMPP.XmppConnectionService;

public class RegisterXmppServiceActivity extends BaseTitleActivity {
	protected XmppConnectionService mXmppConnectionService;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Works only because the binder returned by the service is its MyBinder type.
			mXmppConnectionService = ((XmppConnectionService.MyBinder) service).getService();
			bindServiceSuccess();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent1 = new Intent(this, XmppConnectionService.class);
		bindService(intent1, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the bind in onCreate; each instance binds once and unbinds once.
		unbindService(serviceConnection);
	}

	/**
	 * 绑定成功
	 */
	protected void bindServiceSuccess() {

	}

}
