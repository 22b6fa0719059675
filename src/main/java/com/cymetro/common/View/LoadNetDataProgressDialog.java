/*
 * A loading dialog with a looping frame animation that counts nested show calls, so only the last
 * matching dismiss closes it. The first show starts the animation, arms a 60-second timer that
 * forces a close, and marks the state as showing, while later shows only raise showCount.
 * dismiss(String) closes only when the given namespace matches the stored one, and limitBack keeps
 * the dialog up against plain dismiss calls until it is cleared.
 */
package com.cymetro.common.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.cymetro.common.R;

public class LoadNetDataProgressDialog extends Dialog {

	public static final int HTTP_NO_NEED_LOAD_PROGRESS = 1;

	public static final int FLAG_DISMISS_BY_BACK = 1;
	public static final int FLAG_DISMISS_BY_XMPP = 2;
	public static final int FLAG_SHOWING = 3;
	/**
	 * 进度圈自动关闭时间.1分钟
	 */
	public static final int PROGRESS_DIALOG_CLOSE_TIME = 60 * 1000;

	/**
	 * 对话框的种类，仅仅针对http有效。见
	 * {@link #HTTP_NO_NEED_LOAD_PROGRESS}
	 */
	private int type = 0;

	/**
	 * 回退按键限制开关
	 */
	private boolean limitBack;

	private ImageView imageView;

	/**
	 * 加载动画
	 */
	AnimationDrawable iv_loading_page_car_drawable;
	Handler handler;

	private String iqNameSpace;

	private Context context;

	/**
	 * Number of outstanding show calls: set to 1 by the first show, raised by each repeat show and
	 * lowered by each dismiss; three shows followed by three dismisses close the dialog on the
	 * third dismiss.
	 */
	int showCount = 0;

	/**
	 * Holds FLAG_SHOWING while open, then FLAG_DISMISS_BY_XMPP or FLAG_DISMISS_BY_BACK once it
	 * closes.
	 */
	private int dialogState = 0;

	public LoadNetDataProgressDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.running_animation_layout);
		this.context = context;
		handler = new Handler();
		imageView = (ImageView) findViewById(R.id.iv_waiting_dialog_show);

		iv_loading_page_car_drawable = (AnimationDrawable) imageView.getBackground();
		setCanceledOnTouchOutside(false);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isLimitBack() {
		return limitBack;
	}

	public void setLimitBack(boolean limitBack) {
		this.limitBack = limitBack;
	}

	public String getIqNameSpace() {
		return iqNameSpace;
	}

	public void setIqNameSpace(String iqNameSpace) {
		this.iqNameSpace = iqNameSpace;
	}

	@Override
	public void show() {
		try {
			// 对于http，如果不需要显示，就直接返回。
			if (type == HTTP_NO_NEED_LOAD_PROGRESS) {
				return;
			}
			if (!isShowing()) {
				showCount = 1;
				// 执行动画
				imageView.post(new Runnable() {

					@Override
					public void run() {
						iv_loading_page_car_drawable.start();
					}
				});
				// 限制60秒
				handler.removeCallbacksAndMessages(null);
				// Any earlier timer is cleared first; when this one fires it drops limitBack and
				// resets showCount to 1 so that the dismiss call really closes the dialog.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						limitBack = false;
						showCount = 1;
						LoadNetDataProgressDialog.this.dismiss();
					}
				}, PROGRESS_DIALOG_CLOSE_TIME);
				super.show();
				dialogState = FLAG_SHOWING;
			} else {
				showCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismiss(String iqNameSpace) {
		if (this.iqNameSpace == null || this.iqNameSpace.equals(""))
			return;
		if (this.iqNameSpace.equals(iqNameSpace)) {
			limitBack = false;
			// The namespace state is recorded only when this dismiss is the one that will close
			// the dialog; otherwise dismiss just lowers the count.
			if (showCount <= 1)
				dialogState = FLAG_DISMISS_BY_XMPP;
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		try {
			// 对于限制取消的dialog,继续显示
			if (isShowing() && limitBack) {
				return;
			}
			// While another show is still outstanding, only the count drops and the dialog stays
			// visible.
			if (showCount > 1) {
				--showCount;
				return;
			} else {
				if (isShowing()) {
					--showCount;
					super.dismiss();
					iv_loading_page_car_drawable.stop();
					imageView.clearAnimation();
					// A close not already marked by namespace is recorded as FLAG_DISMISS_BY_BACK,
					// and this includes the 60-second timeout close.
					if (dialogState != FLAG_DISMISS_BY_XMPP) {
						dialogState = FLAG_DISMISS_BY_BACK;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getDialogState() {
		return dialogState;
	}
}
