/*
 * Stores the application object statically in attachBaseContext so that getApp() can return it
 * before onCreate runs, and declares two broadcast action names for moving to the background and
 * foreground.
 */
package com.cymetro.common;

import android.app.Application;
import android.content.Context;

public class BaseApp extends Application {
	public static final String ACTION_APP_DID_ENTER_BACKGROUND = "ACTION_APP_DID_ENTER_BACKGROUND";
	public static final String ACTION_APP_DID_ENTER_FOREGROUND = "ACTION_APP_DID_ENTER_FOREGROUND";

	private static android.app.Application sApplication;

	public static android.app.Application getApp() {
		return sApplication;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		sApplication = this;
	}
}
