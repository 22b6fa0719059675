/*
 * Shows a modal loading dialog with a frame animation and a text label, and counts show calls so
 * that only the dismiss matching the first show closes it. The first show starts the animation and
 * a timer thread that dismisses after 30 seconds. Later shows while the dialog is visible only
 * raise the count. Closing interrupts the timer and stops the animation.
 */
package com.cymetro.wankasportwristlet.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;

public class MyProgressDialog extends Dialog {

	private TextView textView;
	private Context context;
	private ImageView imageView;
	/**
	 * Number of show calls not yet matched by dismiss while the dialog is up.
	 */
	int showCount = 0;

	AnimationDrawable iv_loading_page_car_drawable;
	private boolean canBeClosed = true;

	public MyProgressDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.running_animation_layout);
		this.context = context;
		imageView = (ImageView) findViewById(R.id.iv_waiting_dialog_show);
		textView = (TextView) findViewById(R.id.text);
		// The animation is the image's background from the layout, so this cast fails if that
		// background is not an AnimationDrawable.
		iv_loading_page_car_drawable = (AnimationDrawable) imageView.getBackground();
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 子线程控制延时关闭
	 */
	private Thread mDelayThread;

	@Override
	public void show() {
		textView.setText(App.getInstance().getString(R.string.pulldown_header_jiaZaiZhong) + "...");
		// Any exception is printed and swallowed, so callers get no failure from show.
		try {
			if (!isShowing()) {
				showCount = 1;

				// Starting is posted to the image view's queue so it runs on the UI thread once
				// the view is attached.
				imageView.post(new Runnable() {
					public void run() {
						iv_loading_page_car_drawable.start();
					}
				});
				
				mDelayThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							//延迟30秒
							Thread.sleep(30 * 1000);
							// The timed close goes back to the UI thread and through this class's
							// dismiss, so with several pending shows it only lowers the count by
							// one.
							imageView.post(new Runnable() {
								public void run() {
									dismiss();
								}
							});
						} catch (InterruptedException e) {
							Log.e("myProgressDialog", "终止延时关闭线程");
						}
					}
				});
				mDelayThread.start();
				super.show();
			} else {
				// Nested show: two shows give a count of 2, the first dismiss drops it to 1, and
				// the second closes the dialog.
				showCount += 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as show() but with caller text; the label changes even when the dialog is already
	 * showing.
	 */
	public void show(String string){
		textView.setText(string);
		try {
			if (!isShowing()) {
				showCount = 1;
				imageView.post(new Runnable() {
					public void run() {
						iv_loading_page_car_drawable.start();
					}
				});
				
				mDelayThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							//延迟30秒
							Thread.sleep(30 * 1000);
							imageView.post(new Runnable() {
								public void run() {
									dismiss();
								}
							});
						} catch (InterruptedException e) {
							Log.e("myProgressDialog", "终止延时关闭线程");
						}
					}
				});
				mDelayThread.start();
				super.show();
			} else {
				showCount += 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		try {
			// While other shows are pending, only the count drops and the dialog stays open.
			if (showCount > 1) {
				showCount -= 1;			
			} else if (isShowing()) {
				showCount -= 1;
				super.dismiss();
				// Interrupting ends the sleep, so the timer thread logs and exits instead of
				// posting a late dismiss.
				if((mDelayThread != null) && mDelayThread.isAlive()){
					mDelayThread.interrupt();
				}
				iv_loading_page_car_drawable.stop();
				imageView.clearAnimation();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
