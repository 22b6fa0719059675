/*
 * Draws a rotating scale dial with 120 tick marks every 3 degrees and 24 number labels every 15
 * degrees. Everything is turned counter-clockwise by duo degrees, so the label for the current
 * value sits at the top. A value maps to duo as value × 15, so one label step is one unit.
 * setNewduo moves duo toward that target in small steps on a Timer thread and asks the handler to
 * redraw after each step; setNewduoNoAinm runs the same steps all at once. Only 24 label slots
 * exist, so each time the rotation lands on a multiple of 15 the stepping code renames a slot near
 * the bottom of the dial, and the ring shows a sliding window of values from 0 to mMax - 1.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cymetro.wankasportwristlet.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BiaoPan extends View {

	private int xian_Long = 10;
	private int xian_short = 4;
	private Paint mPaint;
	Paint p;
	private int mRadius;
	/**
	 * duo is the current rotation in degrees, newduo the target rotation, and oldduo the rotation
	 * reached by the last step; the stepping code compares them to choose a direction and to tell
	 * when it has arrived.
	 */
	private int mColorText,duo,oldduo,newduo;
	/**
	 * Value whose label is drawn in black once an animation ends; it is compared with each label
	 * text parsed as a float.
	 */
	private float weight=100000;
	/**
	 * Text of the 24 label slots; slot k is drawn k × 15 degrees clockwise from the top before the
	 * duo rotation is applied.
	 */
	private ArrayList<String> Numbers;
	/**
	 * False while a timed animation is running, so no label is highlighted until the handler's
	 * finishing message sets it back to true.
	 */
	private boolean isend=true;
	private int mMax = 180;
	public BiaoPan(Context context) {
		super(context);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		p=new Paint();
		mColorText=0;
		duo=0;
		oldduo=0;
		newduo=0;
		init();
	}

	public BiaoPan(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		p=new Paint();
		mColorText=0;
		duo=0;
		oldduo=0;
		newduo=0;
		init();
	}

	private void init() {
		Numbers = new ArrayList<String>();
		// Slots 0 to 11 hold 0 to 11 and slots 12 to 23 hold mMax - 12 to mMax - 1, so with mMax
		// 180 the label left of 0 reads 179 and the ring wraps like a counter.
		for (int i =0; i <12; i++) {
			Numbers.add(""+i);
		}
		for (int i =0; i <12; i++) {
			Numbers.add(""+(mMax+i-12));
		}
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(mColorText);
		
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		p.setColor(Color.BLACK);
		p.setAntiAlias(true);
		p.setStrokeWidth(2);
		p.setTextSize(dp2px(10));
		drawData(canvas);
	}

	private void drawData(Canvas canvas) {
		mPaint.setAlpha(0x3E8);
		for (int i = 0; i < 120; i++) {
			float sx=0;
			float sy=0;
			int xiancheng;
			// Every fifth tick, 15 degrees apart, lines up with a label and is drawn long and
			// black; the others are short and gray.
			if (i%5==0) {
				xiancheng = dp2px(xian_Long);
				canvas.drawText(""+i, sx, sy, p);
				p.setColor(Color.BLACK);
			} else {
				xiancheng = dp2px(xian_short);
				p.setColor(getContext().getResources().getColor(R.color.gray_99));
				
			}
			// Tick i sits at i × 3 - duo degrees clockwise from the top, and (sx, sy) lies on the
			// circle of radius mRadius centred at (mRadius, mRadius). The end point is moved
			// xiancheng pixels toward the centre. For i = 30 and duo = 0 the angle is 90, giving
			// sx = 2 × mRadius and sy = mRadius.
			sx= mRadius + (float) Math.sin(Math.toRadians(i*3-duo)) * mRadius;
			float endx= sx - (float) Math.sin(Math.toRadians(i*3-duo)) * xiancheng;
			sy= mRadius - (float) Math.cos(Math.toRadians(i*3-duo)) * mRadius;
			float endy= sy + (float) Math.cos(Math.toRadians(i*3-duo)) * xiancheng;
			canvas.drawLine(sx, sy, endx, endy, p);
			
		}
		// Draws the 24 labels 15 degrees apart, 22 dp inside the tick circle.
		drawText(0, 360, 15, mRadius-dp2px(22), canvas, p);
		
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The radius is half the smaller measured side, and the dial fills a 2*mRadius square from the
		// top-left corner.
		mRadius = Math.min(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
		invalidate();
	}

	private void drawText(float startAngle, float sweepAngle, float delta,
			float radius, Canvas c, Paint paint) {
		c.save();
		c.translate(mRadius, mRadius);
		c.rotate(-duo);
		// With a 360 sweep and a 15 step, count is 25 and the loop runs 24 times, once per slot;
		// each pass turns the canvas a further 15 degrees, so the label is drawn straight up at
		// -radius.
		int count = (int) (sweepAngle / delta) + 1;
		

		for (int i = 0; i < (count - 1); i++) {

			if (i != 0) {
				c.rotate(delta);
			}

			if (i < (count / 2)) {
				String textString = Numbers.get(i);
				if (isend&&weight==Float.parseFloat(textString)) {
					paint.setColor(Color.BLACK);
				} else {
					paint.setColor(getContext().getResources().getColor(R.color.gray_99));
				}
				int juli;
				// The text is shifted left by 3, 6 or 8 dp as its length grows, so the number sits
				// over its tick.
				if (textString.length()==1) {
					juli=3;
				} else if (textString.length()==2) {
					juli=6;
				} else {
					juli=8;
				}
				c.drawText(textString, -dp2px(juli), -radius, paint);
			} else {
				// Numbers always holds 24 entries, so for i from 12 to 23 this index is 24 + i -
				// 25 + 1 = i, and both branches read slot i.
				String textString = Numbers.get(Numbers.size()+(i-(count)+1));
				if (isend&&weight==Float.parseFloat(textString)) {
					paint.setColor(Color.BLACK);
				} else {
					paint.setColor(getContext().getResources().getColor(R.color.gray_99));
				}
				
				int juli;
				if (textString.length()==1) {
					juli=3;
				} else if (textString.length()==2) {
					juli=6;
				} else {
					juli=8;
				}
				c.drawText(textString, -dp2px(juli), -radius, paint);
				
			}
		}
		c.restore();
	}
	public int getNewduo() {
		return newduo;
	}
	
	public void setNewduo(float weight) {
		this.weight=weight;
		// One unit is 15 degrees, so a weight of 60 gives a target of 900.
		newduo=(int) (weight/24*360);
		// Any running animation is stopped first, so two timers do not move duo at once.
		if (task!=null) {
			task.cancel();
		}
		if (timer!=null) {
			timer.cancel();
		}
		if (newduo-oldduo!=0) {
			// The step size in degrees grows with distance: integer division by 2000 makes
			// distances of 6000 or more use 5, distances from 4000 to 5999 use 3, and shorter ones
			// use 1.
			if (Math.abs(newduo-oldduo)/2000>2) {
				jia=5;
			} else if (Math.abs(newduo-oldduo)/2000>1) {
				Log.d("liu", "Math.abs(newduo-oldduo)/2000="+Math.abs(newduo-oldduo)/2000);
				jia=3;
			} else {
				jia=1;
			}
			timer = new Timer(); 
			task = new TimerTask() { 
				public void run() { 
					// This runs on the Timer's background thread; it changes duo, oldduo and
					// Numbers and leaves redrawing to the handler, which runs on the thread that
					// built the view.
					isend=false;
					if (oldduo==newduo) {
						handler.sendEmptyMessage(2);
					} else {
						if (oldduo<newduo) {
							duo+=Math.min(jia, newduo-oldduo);
						} else if (oldduo>newduo) {
							duo-=Math.min(jia, oldduo-newduo);
						}
						// When duo lands on a label boundary, a slot near the bottom is renamed
						// from its neighbour. Moving forward to duo 15 gives index (1 + 11) % 24 =
						// 12, and slot 12 becomes slot 11's value plus one, which is 12. The +24
						// and the extra % keep the index within 0 to 23 when duo is negative.
						if (duo%15==0) {
							
							if (duo-oldduo>0) {
								int index=((((duo)/15)%24+11)%24+24)%24;
								String s=Numbers.get(index);
								int abovtIndex;
								if (index==0) {
									abovtIndex=23;
								} else {
									abovtIndex=index-1;
								}
								String abovtItem=Numbers.get(abovtIndex);
								// Counting past mMax - 1 wraps the label to 0.
								if ((Integer.parseInt(abovtItem)+1)>=mMax) {
									Numbers.set(index, "0");
								} else {
									Numbers.set(index, ""+(Integer.parseInt(abovtItem)+1));
								}
								
							} else if (duo-oldduo<0) {
								// Moving back to duo -15 gives -1 + 12, which is index 11; that
								// slot becomes slot 12's value minus one, and a value below 0
								// wraps to mMax - 1.
								int index=((((duo)/15)%24+12)%24+24)%24;
								int abovtIndex;
								if (index==23) {
									abovtIndex=0;
								} else {
									abovtIndex=index+1;
								}
								String abovtItem=Numbers.get(abovtIndex);
								if ((Integer.parseInt(abovtItem)-1)<0) {
									Numbers.set(index, ""+(mMax-1));
								} else {
									Numbers.set(index, ""+(Integer.parseInt(abovtItem)-1));
								}
								
							} 
						}
						oldduo=duo;
						handler.sendEmptyMessage(1);
					}
				} 
			}; 
			int yanshi;
			// The period in ms is jia × 2000 / distance, kept between 1 and 50, which sets the
			// sweep to about 2 seconds after the 500 ms delay unless clamped. For a distance of
			// 900 with jia 1 it is 2 ms.
			if ((jia*2000/Math.abs(newduo-oldduo))==0) {
				yanshi=1;
			} else {
				yanshi=(jia*2000/Math.abs(newduo-oldduo));
			}
			if (yanshi>50) {
				yanshi=50;
			}			
			Log.d("liu", "yanshi="+yanshi+"   jia="+jia);
			timer.schedule(task, 500, yanshi); 
		}
	}
	int jia=1;
	//dp 和px 装换
	public int px2dp1(float pxValue) { 
		float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f); 
	}

	/** 
	*根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	*/ 
	public int dp2px(float dpValue) { 
		// Converts dp to pixels, rounding to the nearest whole pixel: 10 dp at density 3 gives 30.
		float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f); 
	}
	TimerTask task;
	Timer timer;
	/**
	 * Message 1 redraws after a step. Message 2 stops the timer, marks the animation as finished
	 * so the matching label turns black, and redraws.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				invalidate();
			} else if (msg.what==2) {
				if (task!=null) {
					task.cancel();
				}
				if (timer!=null) {
					timer.cancel();
				}
				isend=true;
				invalidate();
			}
		};
	};
	
	/**
	 * Runs the same steps as the timed task in a loop on the caller's thread, label renaming
	 * included, then sends one redraw; isend is left unchanged.
	 */
	public void setNewduoNoAinm(float weight){
		this.weight=weight;
		newduo=(int) (weight/24*360);
		if (newduo-oldduo!=0) {
			if (Math.abs(newduo-oldduo)/2000>2) {
				jia=5;
			} else if (Math.abs(newduo-oldduo)/2000>1) {
				Log.d("liu", "Math.abs(newduo-oldduo)/2000="+Math.abs(newduo-oldduo)/2000);
				jia=3;
			} else {
				jia=1;
			}
			while (oldduo!=newduo) {
				if (oldduo==newduo) {
					handler.sendEmptyMessage(2);
					return;
				} else {
					if (oldduo<newduo) {
						duo+=Math.min(jia, newduo-oldduo);
					} else if (oldduo>newduo) {
						duo-=Math.min(jia, oldduo-newduo);
					}
					if (duo%15==0) {
						
						if (duo-oldduo>0) {
							int index=((((duo)/15)%24+11)%24+24)%24;
							String s=Numbers.get(index);
							int abovtIndex;
							if (index==0) {
								abovtIndex=23;
							} else {
								abovtIndex=index-1;
							}
							String abovtItem=Numbers.get(abovtIndex);
							Numbers.remove(index);
							if ((Integer.parseInt(abovtItem)+1)>=mMax) {
								Numbers.add(index, "0");
							} else {
								Numbers.add(index, ""+(Integer.parseInt(abovtItem)+1));
							}
							
						} else if (duo-oldduo<0) {
							int index=((((duo)/15)%24+12)%24+24)%24;
							int abovtIndex;
							if (index==23) {
								abovtIndex=0;
							} else {
								abovtIndex=index+1;
							}
							String abovtItem=Numbers.get(abovtIndex);
							Numbers.remove(index);
							if ((Integer.parseInt(abovtItem)-1)<0) {
								Numbers.add(index, ""+(mMax-1));
							} else {
								Numbers.add(index, ""+(Integer.parseInt(abovtItem)-1));
							}
							
						} 
					}
					oldduo=duo;
				}
			}
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Rebuilds the 24 labels for the new maximum from their starting layout; duo is not changed.
	 */
	public void setMax(int max) {
		mMax = max;
		init();
		invalidate();
	}
}
