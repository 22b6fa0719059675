/*
 * A dimmed loading dialog with an animation and optional text that can report a timeout, counted
 * in seconds, and a back press through DialogBackCallback. show starts the animation, the timed
 * variants post a timeArrive callback on mHandler, and dismiss stops the animation and drops
 * pending timers.
 */
package com.cymetro.common.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.common.R;

public class SimpleProgressDialog extends Dialog {

    private boolean limitBack;
    Handler mHandler;

    private DialogBackCallback mCallback;

    public interface DialogBackCallback {
        void dialogBack(SimpleProgressDialog arg);

        void timeArrive();
    }

    private AnimationDrawable animation;

    private final ImageView imageView;
    private final TextView textView;

    /**
     * @param context   上下文
     * @param limitBack 是否限制返回键
     * @param text      提示语
     * @param callback  事件回调，可以为null
     */
    public SimpleProgressDialog(Context context, boolean limitBack, String text, DialogBackCallback callback) {
        super(context, R.style.dialog_with_alpha);
        this.limitBack = limitBack;
        this.mCallback = callback;
        setContentView(R.layout.running_animation_layout);
        imageView = (ImageView) findViewById(R.id.iv_waiting_dialog_show);
        textView = (TextView) findViewById(R.id.text);
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        setCanceledOnTouchOutside(false);
        mHandler = new Handler();
    }

    @Override
    public void show() {
        super.show();
        // The drawable is read from the view background on each show, so animation stays null
        // until the first show.
        animation = (AnimationDrawable) imageView.getBackground();
        animation.start();
    }

    /**
     * Unlike show(String, int), this keeps earlier pending timers, so each call adds one more
     * timeArrive.
     */
    public void show(int time){
        show();
        delay(time);
    }

    public void show(String text,int time){
        if(!isShowing()){
            show();
        }
        textView.setText(text);
        // 清除之前的消息，目前只有一条
        mHandler.removeCallbacksAndMessages(null);
        delay(time);
    }

    private void delay(int time) {
        // time is in seconds, so 5 gives a 5000 ms delay; timeArrive runs only if a callback was
        // given.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.timeArrive();
                }
            }
        }, time * 1000);
    }

    @Override
    public void dismiss() {
        // Exceptions from closing are caught so that the animation and the timers are still
        // cleaned up.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (animation != null)
            animation.stop();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // With limitBack set, back does nothing and no callback runs.
        if (!limitBack) {
            super.onBackPressed();
            if (mCallback != null) {
                mCallback.dialogBack(this);
            }
        }
    }
}
