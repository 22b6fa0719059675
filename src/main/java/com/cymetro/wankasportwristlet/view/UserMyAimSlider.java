/*
 * A horizontal slider made of three inflated images: a background track, a progress fill and a
 * draggable thumb. Dragging the thumb, or pressing the track, moves the thumb by changing its
 * RelativeLayout left margin in move(). That call also stretches the fill to the thumb's centre.
 * getProgress() and setProgress() convert between that margin and a scale from 0 to value. On
 * release, on cancel or on a track press, the current progress goes to the DataListener in one
 * reused Message tagged with flag.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.bluetooth.DataListener;

public class UserMyAimSlider extends LinearLayout {

	private ImageView iv_background;
	private ImageView iv_progress;
	private ImageView iv_item;
	private double value;
	private Context mContext;
	private DataListener dataListener;
	private int flag;
	/**
	 * Created once and reused for every report, so the listener gets the same object each time
	 * with obj and what overwritten.
	 */
	private Message message;
	public UserMyAimSlider(Context context) {
		super(context);
		mContext=context;
		message=new Message();
		init();
	}

	public UserMyAimSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		message=new Message();
		init();
	}

	/**
	 * flag is copied into message.what of every report, so a listener can tell which slider sent
	 * it.
	 */
	public void setDataListener(DataListener dataListener, int flag) {
		this.dataListener = dataListener;
		this.flag = flag;
	}
	/**
	 * 设置外层背景
	 */
	public void setIv_background(int resid) {
		iv_background.setBackgroundResource(resid);
	}
	/**
	 * 设置进度条
	 */
	public void setIv_progress(int resid) {
		iv_progress.setBackgroundResource(resid);
	}
	/**
	 * 设置滑动项
	 */
	public void setIv_item(int resid) {
		iv_item.setBackgroundResource(resid);
	}
	/**
	 * 获取最大值
	 */
	public double getValue() {
		return value;
	}
	/**
	 * 设置最大值
	 */
	public void setValue(double value) {
		this.value = value;
	}
	private void init(){
		LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.user_aim_item, this);
		
		iv_background=(ImageView) findViewById(R.id.iv_background);
		iv_progress=(ImageView) findViewById(R.id.iv_progress);
		iv_item=(ImageView) findViewById(R.id.iv_item);
		
		iv_item.setOnTouchListener(onTouchListener);
		iv_background.setOnTouchListener(onBackgroundListener);
		
	}
	/**
	 * Last raw screen X seen, shared by both listeners, so each ACTION_MOVE shifts the thumb only
	 * by the distance since the previous event.
	 */
	private float current_X;
	private OnTouchListener onBackgroundListener=new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//点击背景时，将滑动块移到触点位置
				int[] location = new int[2];
				iv_item.getLocationOnScreen(location);
				int left = location[0];
				{
					isMove = true;
					// The delta is measured from the thumb's left edge on screen, so move() brings
					// that edge to the touch point, clamped to the track; e.g. a thumb at x 100
					// and a touch at 160 add 60 to the margin.
					float temp_X = event.getRawX();
					float deltaX = (temp_X - left);
					move(deltaX);
					current_X = temp_X;
					if (dataListener != null) {
						message.obj=getProgress();
						message.what=flag;
						dataListener.resultBack(message);
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	};
	private boolean isMove = false;
	private OnTouchListener onTouchListener=new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//当触屏开始滑动时，记录初始位置
				isMove = true;
				current_X = event.getRawX();
				break;
			case MotionEvent.ACTION_UP:
				//当触屏结束时，停止更新滑动块的位置
				isMove = false;
				if (dataListener != null) {
					message.obj=getProgress();
					message.what=flag;
					dataListener.resultBack(message);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				//判断isMove，true则执行滑动
				if (isMove) {
					float temp_X = event.getRawX();
					float deltaX = (temp_X - current_X);
					move(deltaX);
					current_X = temp_X;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				//当触屏由于某些原因中断时，停止更新滑动块的位置
				isMove = false;
				if (dataListener != null) {
					message.obj=getProgress();
					message.what=flag;
					dataListener.resultBack(message);
				}
				break;
			default:
				break;
			}
			// Returning true consumes the gesture, so the thumb keeps receiving ACTION_MOVE and
			// ACTION_UP.
			return true;
		}
	};
	
	/**
	 * 移动滑动块
	 */
	private void move(float deltaX) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_item.getLayoutParams();
		int moveDistance = layoutParams.leftMargin;
		// Compound assignment narrows the float sum back to int by truncation: a margin of 10 plus
		// a delta of 3.7 gives 13.
		moveDistance += deltaX;
		if (moveDistance < 0) {
			moveDistance = 0;
		} else if (moveDistance > iv_background.getWidth()
				- iv_item.getWidth()) {
			moveDistance = iv_background.getWidth() - iv_item.getWidth();
		} 
		layoutParams.leftMargin = moveDistance;
		iv_item.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams para= (RelativeLayout.LayoutParams) iv_progress.getLayoutParams();
		if(moveDistance!=0){
			// The fill reaches the thumb's centre: a thumb with layout width 40 at margin 100
			// gives a fill 120 wide, and at margin 0 the fill gets width 0.
			para.width=layoutParams.width/2+moveDistance;
		}
		else {
			para.width=0;
		}

		iv_progress.setLayoutParams(para);
		
	}
	/**
	 * 获取进度值
	 */
	public int getProgress() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_background.getLayoutParams();
		RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) iv_item.getLayoutParams();
		
		// Uses layout-parameter widths, while move() clamps with measured widths; e.g. track 300,
		// thumb 40 and margin 130 give 130/260 = 0.5, so a value of 100 returns 50, truncated to
		// int.
		double c=((double) itemParams.leftMargin/(layoutParams.width-itemParams.width));
		return (int) (value*c);
	}
	/**
	 * 设置进度值
	 */
	public void setProgress(double progress){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_background.getLayoutParams();
		RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) iv_item.getLayoutParams();
		RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) iv_progress.getLayoutParams();
		// Inverse of getProgress(): progress 50 of value 100, on a 300 track with a 40 thumb, puts
		// the margin at 0.5*260 = 130 and the fill width at 150.
		double c= progress/value;
		itemParams.leftMargin=(int) (c*(layoutParams.width-itemParams.width));
		// A margin past the end is pulled back to track width minus thumb width, and zero or
		// negative input resets both thumb and fill to the start.
		if(itemParams.leftMargin>0){
			if(itemParams.leftMargin+itemParams.width>=layoutParams.width){
				itemParams.leftMargin=layoutParams.width-itemParams.width;
			}
			progressParams.width=itemParams.leftMargin+itemParams.width/2;
		}
		else {
			progressParams.width=0;
			itemParams.leftMargin=0;
		}
		iv_item.setLayoutParams(itemParams);
		iv_progress.setLayoutParams(progressParams);
	}
}
