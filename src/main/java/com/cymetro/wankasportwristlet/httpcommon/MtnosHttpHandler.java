/*
 * Wraps an Android Handler so request threads can post progress and result messages that are
 * filtered before they reach the supplied callback. Messages with what -1 or -2 open or close one
 * progress dialog kept in a static field, so all instances share that dialog and the most recent
 * tip text. Other messages are routed by arg1: a received result is parsed as JSON by checkMessage
 * and passed to the callback only when parsing succeeds, while a network break shows a toast
 * unless setNetworkFlag turned it off.
 */
package com.cymetro.wankasportwristlet.httpcommon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.wankasportwristlet.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MtnosHttpHandler extends Handler{
	public static final String TAG = "MtnosHandler";
	public static final int PROGRESS_FLAG_SHOW = 1;
	public static final int PROGRESS_FLAG_HIDE = 0;
	
	public static final int TOAST_FINISHED_FLAG_SHOW = 1;
	public static final int TOAST_FINISHED_FLAG_HIDE = 0;
	
	public static final int NETWORK_FLAG_SHOW = 1;
	public static final int NETWORK_FLAG_HIDE = 0;
	
	private Context context = null;
	private int showProgressFlag = PROGRESS_FLAG_SHOW;
	private int showToastFinishedFlag = TOAST_FINISHED_FLAG_HIDE;
	private int showNetworkflag = NETWORK_FLAG_SHOW;
	
	/**
	 * Shared by every instance; the back-key listener and hideProgress both null it after
	 * dismissing, so the next showProgress builds a fresh dialog.
	 */
	public static ProgressDialog pd = null;
	
	
	/**
	 * Static, so each constructor overwrites the text shown in the next dialog of every handler.
	 */
	public static String tipinfo = "";
	public static final String LOGIN_INFOS = "login_info";
	public static final String NAME = "NAME";
	public static final String PASSWORD = "PASSWORD";
	public static String SETTING = "SETTING";
	public static String SERVERADDR = "SERVERADDR";
	public static String PHONENUM = "PHONENUM";
	
	public MtnosHttpHandler(Handler.Callback callback, Context context) {
		super(callback);
		this.context = context;
		
		tipinfo = context.getResources().getString(R.string.Being_loaded_data);
	}
	
	public MtnosHttpHandler(Handler.Callback callback, Context context, String tip) {
		super(callback);
		this.context = context;
		tipinfo = tip;
	}
	
	/**
	 * Returns this so flag setters can be chained right after construction.
	 */
	public MtnosHttpHandler setProgToastFlag(int progFlag, int toastFlag) {
		showProgressFlag = progFlag;
		showToastFinishedFlag = toastFlag;
        return this;
    }
	
	public MtnosHttpHandler setNetworkFlag(int networkflag) {
		showNetworkflag = networkflag;
		return this;
	}
	
	/**
	 * Acts only when progress is enabled; an existing dialog from any instance is dismissed and
	 * replaced rather than reused, and any exception is swallowed so the request carries on
	 * without a dialog.
	 */
	private void showProgress(){
		try {
			
			if (showProgressFlag == PROGRESS_FLAG_SHOW){
				if (pd == null){
					pd = new ProgressDialog(context);  
					pd.show();
		            pd.setCanceledOnTouchOutside(false);
		            pd.setContentView(R.layout.customprogressdialog);
		            TextView tv_message=(TextView)pd.findViewById(R.id.id_tv_loadingmsg);  
		            tv_message.setText(tipinfo+"...");
		            LayoutParams layoutparamas=pd.getWindow().getAttributes();  
		            layoutparamas.gravity=Gravity.CENTER;
					// Back key closes the dialog, sets Httpcommon.requestflag and consumes the
					// event; other keys fall through to default handling.
					pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
							
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								Httpcommon.requestflag = true;
								if (pd != null) {
									pd.dismiss();
									pd = null;
								}
								return true;
								
							} else {
								return false;
							}
						}
					});
				}
				else {
					pd.dismiss();
					pd = new ProgressDialog(context);  
					pd.show();
		            pd.setCanceledOnTouchOutside(false);
		            pd.setContentView(R.layout.customprogressdialog);
		            TextView tv_message=(TextView)pd.findViewById(R.id.id_tv_loadingmsg);  
		            tv_message.setText(tipinfo+"...");
		            LayoutParams layoutparamas=pd.getWindow().getAttributes();  
		            layoutparamas.gravity=Gravity.CENTER;
		            pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
							
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								Httpcommon.requestflag = true;
								if (pd != null) {
									pd.dismiss();
									pd = null;
								}
								return true;
								
							} else {
								return false;
							}
						}
					});
					System.out.println(tipinfo);
				}
				// Runs after either branch, so both kinds of new dialog get the same indeterminate
				// drawable.
				pd.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress));
			
			}
			
		
		} catch (Exception e) {
		}
	}
	
	private void hideProgress(){
		try {
			// A handler created with progress hidden never dismisses the shared dialog, even one
			// that another instance opened.
			if (showProgressFlag == PROGRESS_FLAG_SHOW){
				if (pd != null){
					pd.dismiss();
					pd = null;
					
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void handleMessage(Message msg) {
		Log.w(TAG, "handleMessage"+msg.toString());
		// Default Handler behaviour, reached only through super.dispatchMessage, which gives the
		// constructor's callback the first chance at the message.
		super.handleMessage(msg);
	}
	
	/**
	 * 用于公共处理，处理后，如果msg存在。msg.arg2代表的是Result，1表示正常，非1：则代表错误信息。
	 * @param msg
	 */
	private void checkMessage(Message msg){
		// On success arg2 ends at 1 and obj is replaced by the parsed JSONObject; a null obj or
		// text that is not JSON sets arg2 to 5 and leaves obj as it was. Example: obj holding
		// {"result":0} gives arg2 1, while obj holding timeout throws JSONException and gives 5.
		if (msg != null){
			if (msg.obj == null){
				
				msg.arg2 = 5;
			}
			else {
				try {
					JSONObject jsonObj = new JSONObject(msg.obj.toString());
					msg.arg2 = 1;
					if (msg.arg2 != 1){
						msg.obj = jsonObj.getString("result");
						
						switch (msg.arg2) {
						default:
							break;
						}
					}
					else {
						msg.obj = jsonObj;
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
					
					msg.arg2 = 5;
				}
			}
		}
			
	}
	
	@Override
	public void dispatchMessage(Message msg) {
		if (msg != null){
			Log.w(TAG, "dispatchMessage"+msg.toString());
			// what -1: request started, -2: request finished
			if (msg.what == -1){
				showProgress();
			}
			else if (msg.what == -2){
				hideProgress();
			}
			else {
				// arg1 0: result received, 1: network broken
				switch (msg.arg1) {
				
				case 0:
					checkMessage(msg);
					// Only parsed results reach the callback; failed parses are dropped with no
					// notice to the caller.
					if (msg.arg2 == 1){
						super.dispatchMessage(msg);
					}
					break;
				case 1:
					// The flag only chooses between a visible toast and a log line.
					if (showNetworkflag == NETWORK_FLAG_SHOW) {
						Toast.makeText(context, R.string.AboutDeviceUpgrade_netbreak, Toast.LENGTH_LONG).show();
					}
					else {
						Log.i("awen", "网络连接超时，请检查网络是否畅通");
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
