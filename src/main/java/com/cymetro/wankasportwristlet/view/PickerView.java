/*
 * A ruler-style picker that draws each string in its list as a tick mark, laid out horizontally or
 * vertically around the view's centre. Every fifth and tenth index gets a longer tick, and every
 * tenth also gets a label. Touch drags build up in mMoveLen; when the offset passes half a tick
 * spacing, the selection steps by one, the offset drops by a full spacing, and onChange fires for
 * that step. On release, a java.util.Timer task posts a message to updateHandler every 10 ms. The
 * handler eases mMoveLen back to zero by SPEED per tick and then fires onSelect. The timer is
 * cancelled on detach and created again on reattach.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {
	/**
	 * Pixels the snap-back removes from mMoveLen on each 10 ms tick; an offset of 7 becomes 5, 3,
	 * 1 and then 0 on the fourth tick.
	 */
	public static final float SPEED = 2.0F;// 每10毫秒移动的像素（越大滚得越快）
	public static final String TAG = "PickerView";
	/**
	 * Tick spacing is MARGIN_ALPHA * mMinSize pixels; with mMinSize of 4 px that is 11.2 px, and
	 * half of it (5.6 px) is the drag distance that steps the selection.
	 */
	public static final float MARGIN_ALPHA = 2.8f;// 刻度间距倍数
	private List<String> mDataList;// 数据集合
	private int mCurrentSelected;// 当前选中项
	private Paint mPaint;
	/**
	 * Given in dp here and converted to pixels in init(), so at density 2 it becomes (int)(2 * 2 +
	 * 0.5) = 4 px.
	 */
	private float mMinSize = 2;// 最小值数值
	private onSelectListener mSelectListener; // 选中监听
	private onChangeListener monChangeListener; // 改变选中监听
	private float mLastDownX, mLastDownY;// 上次点击的X,Y坐标
	private int mViewHeight, mViewWidth;// 控件宽高
	private MyTimerTask mTask;// 计时器
	private int mColorText = 0x333333; // 颜色
	/**
	 * Drag offset of the selected tick from the centre, smaller than one spacing in normal use;
	 * positive shifts ticks right in horizontal mode and up in vertical mode, and it keeps growing
	 * only when no further item exists in the drag direction.
	 */
	private float mMoveLen = 0.0f;// 移动的距离
	/**
	 * Total finger travel from the down point to the up point, recorded on release.
	 */
	private float allmMove = 0.0f;// MOVE的实际距离
	/**
	 * Set once onMeasure has captured the view size; onDraw draws nothing until then.
	 */
	private boolean isInit = false;// 是否进入初始化画线
	/**
	 * Index step that moveHeadToTail and moveTailToHead apply for each spacing crossed; their
	 * results are clamped to the list bounds.
	 */
	private int number = 1;// 数据控制滚动的快慢
	/**
	 * Tick lengths in dp, converted to pixels in init(): zhengchang for indexes divisible by 10,
	 * banzhengchang for other multiples of 5, chang for the rest.
	 */
	private int zhengchang = 30, banzhengchang = 20, chang = 10;// 刻度的效果图长度
	private int Yjian = 1, Xjian = 1;// 刻度的间隔
	/**
	 * textY is the label baseline below the top edge in horizontal mode; textX is how far left of
	 * the right edge a vertical label starts.
	 */
	private int textY = 60, textX = 70;// 文字和刻度之间的距离
	private float mX, mY;

	/**
	 * x1, x2 and x3 shift horizontal labels left by label length (1, 2 or more characters) and are
	 * reassigned in init(); y1 drops vertical labels below their tick line.
	 */
	private int x1 = 2, x2 = 9, x3 = 17, y1 = 6; // 刻度距离

	private boolean ishorizontal = true;// 默认横向滑动
	private Timer timer;
	private int oldSelected;// 原始选中项
	private int upX, upY; // 手指按下坐标

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PickerView(Context context) {
		super(context);
		init();
	}

	/**
	 * 设置选择监听
	 * 
	 * @param listener
	 */
	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/**
	 * 设置滑动回调
	 * 
	 * @param listener
	 */
	public void setOnChangeListener(onChangeListener listener) {
		monChangeListener = listener;
	}

	/**
	 * 回调发生选中
	 */
	private void performSelect() {
		if (null != mSelectListener)
			mSelectListener
					.onSelect(mDataList.get(mCurrentSelected));
		Log.d("dev", "mDataList="
				+ mDataList.indexOf(mDataList.get(mCurrentSelected)));
	}

	/**
	 * 回调发生滚动
	 */
	private void performChange() {
		if (null != monChangeListener)
			monChangeListener.onChange(mDataList.get(mCurrentSelected));
		Log.d("dev", "mDataList="
				+ mDataList.indexOf(mDataList.get(mCurrentSelected)));
	}

	/**
	 * 设置显示的数据
	 * 
	 * @param list
	 *            :待显示的数据
	 * @param position
	 *            :默认选中项
	 */
	public void setData(List<String> list, int position) {
		// The caller's list is kept by reference, and position is not range-checked, so it must be
		// a valid index before the next draw.
		mDataList = list;
		mCurrentSelected = position;
		invalidate();
	}

	/**
	 * Only updates the index: no invalidate() is issued and neither listener is called, so the
	 * change shows at the next redraw.
	 */
	public void setSelected(int poistion) {
		mCurrentSelected = poistion;

	}

	/**
	 * 向下滚动
	 */
	private void moveHeadToTail() {
		// Moves toward higher indexes by number and clamps at size - 1; performChange fires even
		// when the index was already at the end.
		if (mCurrentSelected < mDataList.size() - 1)
			mCurrentSelected = mCurrentSelected + number;
		if (mCurrentSelected > mDataList.size() - 1) {
			mCurrentSelected = mDataList.size() - 1;
		}
		performChange();

	}

	/**
	 * 向上滚动
	 */
	private void moveTailToHead() {
		// Mirrors moveHeadToTail toward index 0, clamping at 0 and notifying the change listener
		// on every call.
		if (mCurrentSelected > 0) {
			mCurrentSelected = mCurrentSelected - number;
		}
		if (mCurrentSelected < 0) {
			mCurrentSelected = 0;
		}
		performChange();

	}

	/**
	 * 获取控件宽高，并标记可以开始绘制
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The centre position used by every draw comes from these sizes, so isInit gates onDraw
		// until the first measure pass.
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
		isInit = true;
		invalidate(); // 会调用onDraw,onDraw在后边
	}

	private void init() {

		timer = new Timer();
		mDataList = new ArrayList<String>();

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(mColorText);
		// Each size below goes from dp to pixels exactly once, since init() runs only from the
		// constructors.
		mMinSize = dp2px(mMinSize); // 最小值
		banzhengchang = dp2px(banzhengchang);
		zhengchang = dp2px(zhengchang);
		chang = dp2px(chang);
		textY = dp2px(textY);
		textX = dp2px(textX);

		x1 = dp2px(10);
		x2 = dp2px(10);
		x3 = dp2px(15);
		y1 = dp2px(y1);

	}

	/**
	 * Shared paint for every line and label: onDraw resets its width and text size each frame, and
	 * the draw methods recolour it per tick, while mPaint only supplies font metrics for
	 * positioning.
	 */
	Paint p = new Paint();

	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		p.setColor(App.getInstance().getResources().getColor(R.color.red));
		p.setAntiAlias(true);// 设置画笔的锯齿效果
		p.setStrokeWidth(3);// 设置画笔的宽度
		p.setTextSize(dp2px(17));
		// Besides waiting for measurement, the empty check keeps the get(mCurrentSelected) calls
		// below from running on an empty list.
		if (isInit && !mDataList.isEmpty()) {
			if (ishorizontal) {
				drawDataX(canvas);

			} else
				drawDataY(canvas);
		}
	}

	// 绘制渐变遮罩（未使用）
	private void onDrawTouming(Canvas canvas) {

		Paint paint = new Paint();
		LinearGradient shader = new LinearGradient(0, 100, 0, 100, 0xffffffff,
				0, Shader.TileMode.MIRROR);
		paint.setShader(shader);
		canvas.drawRect(0, 0, mViewWidth, 100, paint);
		canvas.drawText("This is the shader", 100, 100, paint);
	}

	public boolean isIshorizontal() {
		return ishorizontal;
	}

	/**
	 * 设置表盘朝向
	 * 
	 * @param ishorizontal
	 *            是否水平（false表示垂直）
	 */
	public void setIshorizontal(boolean ishorizontal) {
		this.ishorizontal = ishorizontal;
	}

	/**
	 * 初始化水平刻度
	 * 
	 * @param canvas
	 */
	private void drawDataX(Canvas canvas) {
		mPaint.setAlpha(1000);// 设置透明度

		p.setColor(App.getInstance().getResources().getColor(R.color.red));
		float mdlenX = mMoveLen;
		// 计算baseline，使text垂直居中
		float x = (float) (mViewWidth / 2.0 + mdlenX);
		Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
		// Subtracts the midpoint of mPaint's font top and bottom metrics; top is negative, so top
		// -28 and bottom 7 move the tick 10.5 px right.
		mX = (float) (x - (fmi.bottom / 2.0 + fmi.top / 2.0));
		mY = (float) (mViewHeight / 2.0) - 75 - 18;// 开始的刻度的位置
		mY = 0;
		// Tick class follows the item index: every tenth index gets the long labelled tick, other
		// multiples of five the medium tick, and the rest the short one.
		if (mCurrentSelected % 10 == 0) {
			canvas.drawLine(mX, mY - Yjian, mX, mY + zhengchang, p);
			// The label's start is moved left by x1, x2 or x3 according to its character count.
			if (mDataList.get(mCurrentSelected).length() == 1) {
				canvas.drawText(mDataList.get(mCurrentSelected), mX - x1, mY
						+ textY, p);
			} else if (mDataList.get(mCurrentSelected).length() == 2) {
				canvas.drawText(mDataList.get(mCurrentSelected), mX - x2, mY
						+ textY, p);
			} else {
				canvas.drawText(mDataList.get(mCurrentSelected), mX - x3, mY
						+ textY, p);
			}
		} else if (mCurrentSelected % 5 == 0) {
			canvas.drawLine(mX, mY - Yjian, mX, mY + banzhengchang, p);
		} else {
			canvas.drawLine(mX, mY - Yjian, mX, mY + chang, p);
		}
		// 画其他项
		for (int i = 1; (mCurrentSelected - i) >= 0; i++) {
			if (mCurrentSelected != 0) {
				drawOtherTextX(canvas, i, -1);
			}
		}
		for (int i = 1; (mCurrentSelected + i) < mDataList.size(); i++) {
			if (mCurrentSelected != mDataList.size() - 1) {
				drawOtherTextX(canvas, i, 1);
			}
		}
	}

	/**
	 * 初始化水平数值
	 * 
	 * @param canvas
	 * @param position
	 *            距离mCurrentSeleted的差值data
	 */
	private void drawOtherTextX(Canvas canvas, int position, int type) {
		// type * d reduces to type * spacing * position + mMoveLen, so every tick moves with the
		// drag; spacing 11.2, position 2, type -1 and offset 3 give d = 19.4 and x = centre -
		// 19.4.
		float d = MARGIN_ALPHA * mMinSize * position + type * mMoveLen;
		mPaint.setAlpha(1000);

		float x = (float) (mViewWidth / 2.0 + type * d);

		Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
		mX = (float) (x - (fmi.bottom / 2.0 + fmi.top / 2.0));

		mY = (float) (mViewHeight / 2.0) - 75 - 18;// 开始的刻度的位置
		mY = 0;

		// Neighbours use the same index-based tick classes as the selected tick, but are coloured
		// text_frist2 for long and medium ticks and gray_cc for short ones, while the selected
		// tick is red.
		if ((mCurrentSelected + type * position) % 10 == 0) {
			p.setColor(App.getInstance().getResources()
					.getColor(R.color.text_frist2));
			canvas.drawLine(mX, mY - Yjian, mX, mY + zhengchang, p);

			if (mDataList.get(mCurrentSelected + type * position).length() == 1) {
				canvas.drawText(
						mDataList.get(mCurrentSelected + type * position),
						mX - x1, mY + textY, p);
			} else if (mDataList.get(mCurrentSelected + type * position)
					.length() == 2) {
				canvas.drawText(
						mDataList.get(mCurrentSelected + type * position),
						mX - x2, mY + textY, p);
			} else {
				canvas.drawText(
						mDataList.get(mCurrentSelected + type * position),
						mX - x3, mY + textY, p);
			}
		} else if ((mCurrentSelected + type * position) % 5 == 0) {
			p.setColor(App.getInstance().getResources()
					.getColor(R.color.text_frist2));
			canvas.drawLine(mX, mY - Yjian, mX, mY + banzhengchang, p);
		} else {
			p.setColor(App.getInstance().getResources().getColor(R.color.gray_cc));
			canvas.drawLine(mX, mY - Yjian, mX, mY + chang, p);
		}

	}

	/**
	 * 初始化垂直刻度
	 * 
	 * @param canvas
	 */
	private void drawDataY(Canvas canvas) {
		mPaint.setAlpha(1000);// 设置透明度

		p.setColor(App.getInstance().getResources().getColor(R.color.red));
		float mdlenY = mMoveLen;
		// 计算baseline，使text垂直居中
		float y = (float) (mViewHeight / 2.0 - mdlenY);
		Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
		mY = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		mX = (float) (mViewWidth / 2.0) + 110 - 20;// 开始的刻度的位置
		// Ticks start at the right edge, Xjian pixels past it, and extend leftwards by their
		// length.
		mX = mViewWidth;
		if (mCurrentSelected % 10 == 0) {
			canvas.drawLine(mX + Xjian, mY, mX - zhengchang, mY, p);
			if (mDataList.get(mCurrentSelected).length() == 1) {
				canvas.drawText(mDataList.get(mCurrentSelected), mX - textX, mY
						+ y1, p);
			} else if (mDataList.get(mCurrentSelected).length() == 2) {
				canvas.drawText(mDataList.get(mCurrentSelected), mX - textX, mY
						+ y1, p);
			} else {
				canvas.drawText(mDataList.get(mCurrentSelected), mX - textX, mY
						+ y1, p);
			}
		} else if (mCurrentSelected % 5 == 0) {
			canvas.drawLine(mX + Xjian, mY, mX - banzhengchang, mY, p);
		} else {
			canvas.drawLine(mX + Xjian, mY, mX - chang, mY, p);
		}

		// 画其他项
		for (int i = 1; mCurrentSelected - i >= 0; i++) {
			if (mCurrentSelected != 0) {
				drawOtherTextY(canvas, i, -1);
			}
		}
		for (int i = 1; (mCurrentSelected + i) < mDataList.size(); i++) {
			if (mCurrentSelected != mDataList.size() - 1) {
				drawOtherTextY(canvas, i, 1);
			}
		}
	}

	/**
	 * 初始化垂直刻度
	 * 
	 * @param canvas
	 * @param position
	 *            距离mCurrentSeleted的差值data
	 */
	private void drawOtherTextY(Canvas canvas, int position, int type) {
		float d = MARGIN_ALPHA * mMinSize * position + type * mMoveLen;
		mPaint.setAlpha(1000);

		// Lower indexes (type -1) land below the centre and higher ones above it, one spacing
		// apart, all shifted up by mMoveLen.
		float y = (float) (mViewHeight / 2.0 - type * d);

		Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
		mY = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

		mX = (float) (mViewWidth / 2.0) + 110 - 20;// 开始的刻度的位置
		mX = mViewWidth;
		if ((mCurrentSelected + type * position) % 10 == 0) {
			p.setColor(App.getInstance().getResources()
					.getColor(R.color.text_frist2));
			canvas.drawLine(mX + Xjian, mY, mX - zhengchang, mY, p);
			if (mDataList.get(mCurrentSelected).length() == 1) {
				canvas.drawText(
						mDataList.get(mCurrentSelected + type * position),
						mX - textX, mY + y1, p);
			} else if (mDataList.get(mCurrentSelected).length() == 2) {
				canvas.drawText(
						mDataList.get(mCurrentSelected + type * position),
						mX - textX, mY + y1, p);
			} else {
				canvas.drawText(
						mDataList.get(mCurrentSelected + type * position),
						mX - textX, mY + y1, p);
			}
		} else if ((mCurrentSelected + type * position) % 5 == 0) {
			p.setColor(App.getInstance().getResources()
					.getColor(R.color.text_frist2));
			canvas.drawLine(mX + Xjian, mY, mX - banzhengchang, mY, p);
		} else {
			p.setColor(App.getInstance().getResources().getColor(R.color.gray_cc));
			canvas.drawLine(mX + Xjian, mY, mX - chang, mY, p);
		}

	}

	/**
	 * 监听屏幕点击
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Masking drops the pointer-index bits; other actions, such as ACTION_CANCEL, are not
		// handled.
		int action = event.getActionMasked();

		switch (action) {

		case MotionEvent.ACTION_DOWN: // 按下
			if (ishorizontal)
				doDownX(event);
			else
				doDownY(event);
			break;

		case MotionEvent.ACTION_MOVE: // 移动
			if (ishorizontal)
				doMoveX(event);
			else
				doMoveY(event);
			break;

		case MotionEvent.ACTION_UP: // 抬起
			if (ishorizontal)
				doUpX(event);
			else
				doUpY(event);
			break;
		}

		// Returning true for the down event is what makes the view receive the following
		// ACTION_MOVE and ACTION_UP events.
		return true;
	}

	/**
	 * 触屏按下事件，记录上次触屏的位置
	 * 
	 * @param event
	 */
	private void doDownX(MotionEvent event) {
		// Stops any snap-back in progress so the finger takes over from the current offset.
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		mLastDownX = event.getX();
		upX = (int) event.getX();// 记录按下位置
		oldSelected = mCurrentSelected;// 记录按下时的选中项
	}

	/**
	 * 滑动事件，计算上、下两个item显示的偏移量
	 * 
	 * @param event
	 */
	private void doMoveX(MotionEvent event) {
		// Adds only the distance since the previous event, because mLastDownX is advanced after
		// every move.
		mMoveLen += (event.getX() - mLastDownX);

		// With spacing 11.2, an offset of 6 exceeds 5.6, so the previous item is selected and the
		// offset becomes -5.2, leaving the ticks visually in place; at index 0 no step happens and
		// the offset keeps growing.
		if (mMoveLen > MARGIN_ALPHA * mMinSize / 2) {
			// 往下滑超过离开距离
			if (mCurrentSelected > 0) {
				moveTailToHead();
				mMoveLen = mMoveLen - MARGIN_ALPHA * mMinSize;
			}

		} else if (mMoveLen < -MARGIN_ALPHA * mMinSize / 2) {
			// 往上滑超过离开距离
			if (mCurrentSelected < mDataList.size() - 1) {
				moveHeadToTail();
				mMoveLen = mMoveLen + MARGIN_ALPHA * mMinSize;
			}

		}

		mLastDownX = event.getX();
		invalidate();
	}

	/**
	 * 触屏抬起事件，根据偏移量，来处理数据并显示正确的结果
	 * 
	 * @param event
	 */
	private void doUpX(MotionEvent event) {
		// A tap with no drag leaves nothing to settle, so no timer starts and onSelect does not
		// fire.
		if (Math.abs(mMoveLen) < 0.0001) {
			mMoveLen = 0;
			return;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}

		allmMove = event.getX() - upX;// 获取手指在屏幕上滑动的距离

		// Removes whole spacings still left in the offset, for example after one large move delta
		// or a drag past an end; each step calls performChange even when the index is clamped.
		if (mMoveLen > MARGIN_ALPHA * mMinSize / 2) {
			// 往下滑超过离开距离
			while (Math.abs(mMoveLen) > MARGIN_ALPHA * mMinSize) {
				moveTailToHead();
				mMoveLen = mMoveLen - MARGIN_ALPHA * mMinSize;
			}
		} else if (mMoveLen < -MARGIN_ALPHA * mMinSize / 2) {
			// 往上滑超过离开距离
			while (Math.abs(mMoveLen) > MARGIN_ALPHA * mMinSize) {
				moveHeadToTail();
				mMoveLen = mMoveLen + MARGIN_ALPHA * mMinSize;
			}
		}

		// Starts the 10 ms ticks that drive updateHandler; the remaining offset, under one
		// spacing, is animated to zero without changing the selection.
		mTask = new MyTimerTask(updateHandler);
		timer.schedule(mTask, 0, 10);
	}

	/**
	 * 触屏按下事件，记录上次触屏的位置
	 * 
	 * @param event
	 */
	private void doDownY(MotionEvent event) {
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		mLastDownY = event.getY();
		upY = (int) event.getY();// 记录按下位置
		oldSelected = mCurrentSelected;// 记录按下时的选中项
	}

	/**
	 * 滑动事件，计算上、下两个item显示的偏移量
	 * 
	 * @param event
	 */
	private void doMoveY(MotionEvent event) {
		// Subtracts the vertical delta, so dragging upwards raises mMoveLen and, past half a
		// spacing, selects a lower index, as a rightward drag does horizontally.
		mMoveLen -= (event.getY() - mLastDownY);

		if (mMoveLen > MARGIN_ALPHA * mMinSize / 2) {
			// 往下滑超过离开距离
			if (mCurrentSelected > 0) {
				moveTailToHead();
				mMoveLen = mMoveLen - MARGIN_ALPHA * mMinSize;
			}

		} else if (mMoveLen < -MARGIN_ALPHA * mMinSize / 2) {
			// 往上滑超过离开距离
			if (mCurrentSelected < mDataList.size() - 1) {
				moveHeadToTail();
				mMoveLen = mMoveLen + MARGIN_ALPHA * mMinSize;
			}

		}

		mLastDownY = event.getY();
		invalidate();
	}

	/**
	 * 触屏抬起事件，根据偏移量，来处理数据并显示正确的结果
	 * 
	 * @param event
	 */
	private void doUpY(MotionEvent event) {
		if (Math.abs(mMoveLen) < 0.0001) {
			mMoveLen = 0;
			return;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}

		allmMove = event.getY() - upY;// 获取手指在屏幕上滑动的距离

		if (mMoveLen > MARGIN_ALPHA * mMinSize / 2) {
			// 往下滑超过离开距离
			while (Math.abs(mMoveLen) > MARGIN_ALPHA * mMinSize) {
				moveTailToHead();
				mMoveLen = mMoveLen - MARGIN_ALPHA * mMinSize;
			}
		} else if (mMoveLen < -MARGIN_ALPHA * mMinSize / 2) {
			// 往上滑超过离开距离
			while (Math.abs(mMoveLen) > MARGIN_ALPHA * mMinSize) {
				moveHeadToTail();
				mMoveLen = mMoveLen + MARGIN_ALPHA * mMinSize;
			}
		}

		mTask = new MyTimerTask(updateHandler);
		timer.schedule(mTask, 0, 10);
	}

	/**
	 * Handler-自动回滚到中间位置，
	 * 如果不想回到中间位置，可以不写，后果是每次滑动后停止后都不在中间。
	 */
	Handler updateHandler = new Handler() {
		// Runs on the Looper of the thread that built the view, normally the UI thread, so the
		// timer thread never touches mMoveLen or invalidate() directly.
		public void handleMessage(Message msg) {
			if (Math.abs(mMoveLen) < SPEED) {
				mMoveLen = 0;
				if (mTask != null) {
					mTask.cancel();
					mTask = null;
					// Called inside the null check so that messages queued before cancel() cannot
					// fire onSelect a second time.
					performSelect();
				}
			} else
				// 这里mMoveLen / Math.abs(mMoveLen)是为了保有mMoveLen的符号，以实现上滚或下滚
				mMoveLen = mMoveLen - mMoveLen / Math.abs(mMoveLen) * SPEED;

			invalidate();
		};
	};

	/**
	 * 选择监听
	 */
	public interface onSelectListener {
		void onSelect(String next);
	}

	/**
	 * 滚动监听
	 */
	public interface onChangeListener {
		void onChange(String mStr);
	}

	/**
	 * 计时器
	 */
	class MyTimerTask extends TimerTask {
		Handler handler;

		public MyTimerTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			// Runs on the Timer thread and only posts an empty message; all state changes happen
			// in the handler.
			handler.sendMessage(handler.obtainMessage());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new timer is needed only after onDetachedFromWindow has cancelled and cleared the old
		// one, because a cancelled Timer cannot schedule again; a snap-back that was running is
		// then restarted.
		if (timer == null) {
			timer = new Timer();
			if (mTask != null) {
				mTask = new MyTimerTask(updateHandler);
				timer.schedule(mTask, 0, 10);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling ends the timer thread and its scheduled task, but mTask is kept so that
		// reattachment can resume the snap-back.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public int sp2px(float sp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				App.getInstance().getResources().getDisplayMetrics()));
	}

	public int dp2px(float dpValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

}
