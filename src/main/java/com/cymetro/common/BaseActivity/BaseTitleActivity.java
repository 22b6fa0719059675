/*
 * Base activity for screens with a shared top bar holding a left back button, a title, a right
 * text button and a right image button, each looked up by id and cached in a field. Subclasses put
 * their own layout under the bar with setContentViewIncludeTopBar, override the empty click hooks,
 * and run HttpRequestAsyncTask to call a service method by name through reflection. While a task
 * runs, a loading dialog is shown and the right buttons are hidden. Afterwards the buttons are
 * restored from the flags kept by the show and dismiss methods, and the String result is posted to
 * mHandler with what set to the method name's hashCode. mHandler is created in onCreate; if it is
 * null, results are dropped.
 */
package com.cymetro.common.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.R;
import com.cymetro.common.View.LoadNetDataProgressDialog;
import com.cymetro.common.util.MyAsyncTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class BaseTitleActivity extends Activity {
	/**
	 * Marker that doInBackground returns on any failure or unmatched name; onPostExecute shows the
	 * disconnect toast when it sees it, and the handler still receives it as msg.obj.
	 */
	protected static final String LOADING_TIME_OUT = "time_out";
	/**
	 * Kept in a field so a title set before the views exist is copied into titleView in onStart.
	 */
	protected String title = "";//默认title为空字符串
	protected TextView titleView;
	protected ImageButton leftImageButton,rightImageButton;
	protected ProgressBar base_progressBar;
	protected RelativeLayout layout_2;
	protected Button rightBtn;
	protected LoadNetDataProgressDialog myProgressDialog;
	protected Handler mHandler;
	private boolean isLeftImageBtnShow;
	/**
	 * These flags record what the subclass asked for, not the current visibility, so dismisLoading
	 * brings back only the right buttons that were meant to be shown.
	 */
	private boolean isRightTextBtnShow = false;
	private boolean isRightImageBtnShow = false;
	/**
	 * Read by HttpRequestAsyncTask.onPreExecute when a task starts; set it to false before
	 * executing to run a request without the loading dialog.
	 */
	protected boolean needShowLoading = true;//是否需要进度条，加载到失败成功信息的底层方法中控制
	
	/**
	 * 控件响应
	 */
	public void onclick(View v) {
		// Dispatches by view id, and any other id is ignored. The left button always goes back,
		// because onLeftBtnClick is private and cannot be overridden.
		if(v.getId() == R.id.base_left_imagebtn) {
			onLeftBtnClick();
		}else if(v.getId() == R.id.base_right_btn) {
			onRightBtnClick();
		}else if(v.getId() == R.id.base_right_imagebtn) {
			onRightImageBtnClick();
		}else if(v.getId() == R.id.titleView) {
			onTitleClick();
		}
	}
	
	/**
	 * Empty hooks; subclasses override them to react to clicks on the title and the right buttons.
	 */
	protected void onTitleClick(){
		
	};
	/**
	 * rightBtn被点击
	 */
	protected void onRightBtnClick(){
		
	}
	
	@Deprecated
	private void onLeftBtnClick() {
		onBackPressed();
	}
	
	protected void onRightImageBtnClick(){
		
	}
	
	/**
	 * This setter and the show and dismiss methods below look the view up when the field is still
	 * null, so they can be called before onStart runs findTopView.
	 */
	protected void setRightImageBtnBg(int drawableId) {
		if(rightImageButton == null) {
			rightImageButton = (ImageButton)findViewById(R.id.base_right_imagebtn);
		}
		rightImageButton.setImageDrawable(getResources().getDrawable(drawableId));
	}
	
	protected void setLiftImageBtnBg(int drawableId) {
		if(leftImageButton == null) {
			leftImageButton = (ImageButton)findViewById(R.id.base_left_imagebtn);
		}
		leftImageButton.setImageDrawable(getResources().getDrawable(drawableId));
	}
	
	
	
	public void setRigthBtnText(String text){
		if(rightBtn==null){
			rightBtn=(Button) findViewById(R.id.base_right_btn);
		}
		rightBtn.setText(text);
		showRightBtn();
	}
	
	public void showRightBtn(){
		if(rightBtn==null){
			rightBtn=(Button) findViewById(R.id.base_right_btn);
		}
		rightBtn.setVisibility(View.VISIBLE);
		isRightTextBtnShow = true;
	}

	public void dismisRightBtn(){
		if(rightBtn==null){
			rightBtn=(Button) findViewById(R.id.base_right_btn);
		}
		rightBtn.setVisibility(View.GONE);
		isRightTextBtnShow = false;
	}
	
	protected void showRightImageButton(){
		if(rightImageButton==null){
			rightImageButton=(ImageButton) findViewById(R.id.base_right_imagebtn);
		}
		rightImageButton.setVisibility(View.VISIBLE);
		isRightImageBtnShow = true;
	}
	
	protected void dismissRightImageButton(){
		if(rightImageButton==null){
			rightImageButton=(ImageButton) findViewById(R.id.base_right_imagebtn);
		}
		// INVISIBLE keeps the image button's space in the bar, whereas the text button uses GONE
		// and frees its space.
		rightImageButton.setVisibility(View.INVISIBLE);
		isRightImageBtnShow = false;
	}
	
	protected void dismissLeftImageButton(){
		if(leftImageButton==null){
			leftImageButton=(ImageButton) findViewById(R.id.base_left_imagebtn);
		}
		leftImageButton.setVisibility(View.INVISIBLE);
		isLeftImageBtnShow = false;
	}
	
	protected void showLeftImageButton(){
		if(leftImageButton==null){
			leftImageButton=(ImageButton) findViewById(R.id.base_left_imagebtn);
		}
		leftImageButton.setVisibility(View.VISIBLE);
		isLeftImageBtnShow = true;
	}
	
	public void setTitle(String title) 
	{ 
		this.title = title; 
		// Before onStart, titleView is null, so only the field is set and onStart applies it.
		if(titleView != null) {
			titleView.setText(title);
		}
	} 
	
	/**
	 * One dialog is reused per activity, and the isShowing check means overlapping requests show
	 * it only once. The right buttons are hidden with GONE, but their flags are left as they are.
	 */
	public void showLoading(){
		if(myProgressDialog==null){
			myProgressDialog=new LoadNetDataProgressDialog(this);
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();	
		}
		
		if(rightBtn!=null&&rightBtn.getVisibility()==View.VISIBLE){
			rightBtn.setVisibility(View.GONE);
		}
		
		if(rightImageButton!=null&&rightImageButton.getVisibility()==View.VISIBLE){
			rightImageButton.setVisibility(View.GONE);
		}
	}
	
	public void dismisLoading(){
		if (myProgressDialog!=null) {
			if (myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}			
		}
		// Restores visibility from the flags. For example, after showRightBtn and then
		// showLoading, the text button is GONE; isRightTextBtnShow is still true, so it is shown
		// again here.
		if(isRightImageBtnShow){
			rightImageButton.setVisibility(View.VISIBLE);
		}
		if(isRightTextBtnShow){
			rightBtn.setVisibility(View.VISIBLE);
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		
		// Built through the overridable createHandler so that subclasses can supply a handler that
		// reads task results. A no-argument Handler binds to the looper of the thread running
		// onCreate.
		mHandler = createHandler();
	}

	protected void setContentViewIncludeTopBar(int layoutResID){
		// Inflated without a parent, so the top-bar layout becomes the root. The page layout is
		// then attached as its last child and takes its layout params from it.
		ViewGroup layout1 =(ViewGroup) getLayoutInflater().inflate(R.layout.activity_base_top_title, null);
		
		 getLayoutInflater().inflate(layoutResID, layout1, true);
		 
		 setContentView(layout1);  
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Views are looked up again on every start, after the subclass has set its content view in
		// onCreate.
		findTopView();
		
		
		
		titleView=(TextView) findViewById(R.id.titleView);
		if (titleView!=null) {
			titleView.setText(title);
		}
		
	}
	
	@Override
	public void startActivity(Intent intent, Bundle options) {
		super.startActivity(intent, options);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Routes the two-argument form through the three-argument one with null options.
		startActivityForResult(intent, requestCode, null);
	}
	
	@Override
	public void finish() {
		// Closes the loading dialog together with the activity so it is not left showing over a
		// finishing window.
		if (myProgressDialog!=null) {
			if (myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}			
		}
		
		super.finish();
	}
	
	
	protected Handler createHandler(){
		return new Handler();
	}
	
	protected void findTopView(){
		leftImageButton = (ImageButton) findViewById(R.id.base_left_imagebtn);
		rightImageButton=(ImageButton) findViewById(R.id.base_right_imagebtn);
		
		base_progressBar=(ProgressBar) findViewById(R.id.base_progressBar);
		layout_2=(RelativeLayout) findViewById(R.id.base_titleView_top);
	}
	
	protected void setTitleBg(int drawableId) {
		if(layout_2 == null) {
			layout_2 = (RelativeLayout) findViewById(R.id.base_titleView_top);
		}
		layout_2.setBackground(getResources().getDrawable(drawableId));
	}
	
	protected void setTitleBgColor(int colorId) {
		if(layout_2 == null) {
			layout_2 = (RelativeLayout) findViewById(R.id.base_titleView_top);
		}
		// colorId goes straight to setBackgroundColor, so it must be a resolved color value such
		// as 0xFFFF0000, not a resource id.
		layout_2.setBackgroundColor(colorId);
	}
	
	protected void showTosat(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	private ProgressDialog baseProgressDialog=null;
	/**
	 * Any earlier tip dialog is dismissed and cleared first. As a result, show=false only closes
	 * it, and show=true replaces it with a new dialog the user cannot cancel.
	 */
	protected void showProgressTip(String tip,boolean show){
		if (baseProgressDialog!=null&&baseProgressDialog.isShowing()) {
			baseProgressDialog.dismiss();
		}
		baseProgressDialog=null;
		if (show) {
			baseProgressDialog=ProgressDialog.show(this, null, tip);
			baseProgressDialog.setCancelable(false);
		}		
	}
	
	@SuppressWarnings("rawtypes")
	public class HttpRequestAsyncTask extends MyAsyncTask<Object, Integer, HttpRequestEntity>{

		int type;
		
		@Override
		protected HttpRequestEntity doInBackground(Object... params) {
			
			// 最后一个参数为请求的方法名，其余为该方法的参数
			String type = (String) params[params.length - 1];
			// params must have at least one element, and the last must be a String. The index and
			// the cast sit outside the try, so a bad call throws instead of returning the time-out
			// marker. For example, execute("a", 5, "login") gives type "login" and requestP {"a",
			// 5}.
			Object[] requestP = new Object[params.length - 1];
			for(int i = 0; i < params.length - 1; i++){
				requestP[i] = params[i];
			}
			
			
			Class hessianUtilCls;
			try {
				// The service holder class is loaded by name, and its two static getters are
				// invoked with a null receiver.
				hessianUtilCls = Class.forName("com.cymetro.wankasportwristlet.wankahessian.HessianUtil");
				Method utest = hessianUtilCls.getMethod("getUService");
				Method rtest = hessianUtilCls.getMethod("getRService");
				
				Object uservice = utest.invoke(null);
				// Matching is by name alone: the first method of that name in getMethods order is
				// invoked with requestP, and its return value is cast to String. A wrong argument
				// count or type ends in the catches below.
				Method[] umethod = uservice.getClass().getMethods();
				for (Method m : umethod) {
					if (m.getName().equals(type)) {
						String result = (String) m.invoke(uservice,requestP);
						return new HttpRequestEntity(type, result);
					}
				}
				
				// The second service is fetched only when the first one has no method of that
				// name.
				Object rservice =rtest.invoke(null);
	            Method[] rmethod = rservice.getClass().getMethods();				
				for (Method m : rmethod) {
					if (m.getName().equals(type)) {
						String result = (String) m.invoke(rservice,requestP);
						return new HttpRequestEntity(type, result);
					}
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}catch (InvocationTargetException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			
			// Reached when neither service has the method or when any exception was caught, so
			// onPostExecute cannot tell a missing method from a failed call.
			return new HttpRequestEntity(type, LOADING_TIME_OUT);
		}
		

		@Override
		protected void onPreExecute() {
			if (needShowLoading) {
				showLoading();
			}
		}
		
		@Override
		protected void onPostExecute(HttpRequestEntity result) {
			
			super.onPostExecute(result);
			
			dismisLoading();
			// Only the toast depends on the marker; the message below is posted in every case, so
			// the handler also sees failures.
			if (result.result.equals(LOADING_TIME_OUT)) {
				Toast.makeText(BaseTitleActivity.this, R.string.internet_disconnect, Toast.LENGTH_SHORT).show();
			}
			if (mHandler!=null) {
				Message msg= Message.obtain();
				// Handlers identify the request by comparing msg.what with the method name's
				// hashCode, e.g. "login".hashCode(). Names with equal hashes arrive under the same
				// what.
				msg.what=result.type.hashCode();
				msg.obj=result.result;
				mHandler.sendMessage(msg);
			}
		}

	}
}
