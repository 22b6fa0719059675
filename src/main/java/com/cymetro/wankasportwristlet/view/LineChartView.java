/*
 * Builds the chart for one day and a touch overlay that reads values off it. getView turns sport
 * or sleep data into a SportInfoView or SleepInfoView and records the start, end and span of the
 * chart's time range. initLater inflates the pen overlay and attaches the touch listener. While a
 * finger moves, the listener maps its x position linearly onto that range and asks the current
 * info view for the value there. getView must run before any touch, because the listener reads the
 * view, mode flag and times it stores.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.common.util.TimeRender;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.ADaySleepData;
import com.cymetro.wankasportwristlet.entity.ADaySportData;
import com.cymetro.wankasportwristlet.entity.BaseEntity;

import java.util.Calendar;

public class LineChartView {
	public SportInfoView sportview;
	public SleepInfoView sleepView;
	/**
	 * For sport data starttime and endtime are minutes of the day. For sleep data they are the
	 * values of getAllStartSecond and getAllEndSecond, which the touch handler treats as seconds
	 * since the epoch. differtime is their span and corresponds to the full overlay width.
	 */
	public int differtime, starttime ,endtime;
	/**
	 * Chooses which info view and which time unit the touch handler uses; getView sets it.
	 */
	public boolean isSleep = false;

	private View.OnTouchListener trans_onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int paramsx;
			View rl_pen_record = v.findViewById(R.id.rl_pen_record);
			ImageView tv_pen_img = (ImageView) v.findViewById(R.id.tv_pen_image);
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) rl_pen_record.getLayoutParams();
			// Left edge the readout box would need for its centre to sit under the finger.
			paramsx = (int) (event.getX() - rl_pen_record.getWidth() / 2);
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tv_pen_img.getLayoutParams();
			layoutParams1.leftMargin = rl_pen_record.getWidth() / 2;

			// In every branch the box itself stays at x 0 and only the pointer image moves. Within
			// range and to the left, the pointer margin works out to the touch x. Past the right
			// limit it is shifted back by the overflow: with box 100, overlay 500 and touch 480,
			// paramsx is 430, the overflow is 30 and the margin is 50+30=80.
			if (paramsx <= v.getWidth() - rl_pen_record.getWidth() && paramsx >= 0) {
				layoutParams.x = 0;
				layoutParams1.leftMargin = layoutParams1.leftMargin + paramsx;					
			} else if (paramsx < 0) {
				layoutParams.x = 0;
				layoutParams1.leftMargin = layoutParams1.leftMargin + paramsx;
			} else if (paramsx > v.getWidth() - rl_pen_record.getWidth()) {
				layoutParams.x = 0;
				paramsx = paramsx - v.getWidth() + rl_pen_record.getWidth();
				layoutParams1.leftMargin = layoutParams1.leftMargin + paramsx;
			}
			tv_pen_img.setLayoutParams(layoutParams1);
			TextView tv_pen_record = (TextView) v.findViewById(R.id.tv_pen_record);
			TextView tv_pen_steps = (TextView) v.findViewById(R.id.tv_pen_steps);
			TextView tv_bu = (TextView) v.findViewById(R.id.tv_bu);
			Log.d("rd65", "hour1");

			if (isSleep) {
				float x = event.getX();
				// Types 0 and 2 share one label, 1 and 3 each have their own, and any other value
				// clears the text.
				int type = sleepView.getStepsByLocation(x);
				tv_bu.setVisibility(View.GONE);
				if (type==2|| type ==0) {
					tv_pen_steps.setText(App.getInstance().getString(
							R.string.qianshui));
				}else if( type ==3){
					tv_pen_steps.setText(App.getInstance().getString(
							R.string.shenshui));
				}else if( type ==1){
					tv_pen_steps.setText(App.getInstance().getString(
							R.string.qingxing));
				}else{
					tv_pen_steps.setText("");
				}

				// Linear map from touch x to a time in seconds. For example, x 250 on width 500
				// with start 1000 and span 3600 gives 2800, which is multiplied by 1000 for
				// Calendar's milliseconds.
				long timeMinute=(long) ((double) (x / v.getWidth())*differtime+starttime);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(timeMinute*1000);	
				Log.d("rd65", "hour = "+calendar.get(Calendar.MINUTE)+ " x=" + event.getX() + " width =" + v.getWidth()+" timeMinute"+x / v.getWidth());
				tv_pen_record.setText(TimeRender.addZero(calendar.get(Calendar.HOUR_OF_DAY))+ ":" + TimeRender.addZero(calendar.get(Calendar.MINUTE)));
			} else {
				float x = event.getX();
				int steps = sportview.getStepsByLocation(x);
				tv_pen_steps.setText(steps + "");
				// The same linear map in minutes of the day, split into hour and minute. With
				// start 480 and span 600, a touch at a quarter of the width gives 630, shown as
				// 10:30.
				int hour = (int) (((event.getX() / v.getWidth()) * 100 / 100 * differtime + starttime) / 60);
				int min = (int) (((event.getX() / v.getWidth()) * 100 / 100 * differtime + starttime) % 60);
				tv_pen_record.setText(TimeRender.addZero(hour) + ":" + TimeRender.addZero(min));
			}

			// Down stretches the overlay to fill its parent, move reveals the readout, and up
			// hides it and writes the current measured height back into the layout params.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				AbsoluteLayout.LayoutParams layoutParams2 = (android.widget.AbsoluteLayout.LayoutParams) v
						.getLayoutParams();
				layoutParams2.height = AbsoluteLayout.LayoutParams.FILL_PARENT;
				v.setLayoutParams(layoutParams2);
				break;
			case MotionEvent.ACTION_MOVE:
				rl_pen_record.setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_UP:
				rl_pen_record.setVisibility(View.INVISIBLE);
				AbsoluteLayout.LayoutParams layoutParams3 = (android.widget.AbsoluteLayout.LayoutParams) v
						.getLayoutParams();
				layoutParams3.height = v.getHeight();
				v.setLayoutParams(layoutParams3);
				break;
			default:
			}
			// Returning true consumes the down event, so the move and up events of the same
			// gesture keep arriving here.
			return true;
		}
	};

	/**
	 * Type 0 casts entity to sport data and any other value casts it to sleep data, so a
	 * mismatched entity throws ClassCastException. h and w are passed unchanged to the created
	 * view.
	 */
	public View getView(Context context, BaseEntity entity, int type, int h,int w) {

		View view = null;
		if (type == 0) {
			isSleep = false;
			ADaySportData sportData = (ADaySportData) entity;
			
			starttime=sportData.getStartHour() * 60 + sportData.getStartMin();
			endtime = sportData.getEndHour() * 60 + sportData.getEndMin();
			differtime=endtime-starttime;
			sportview = new SportInfoView(context, sportData, h,w);
			view = sportview;
		} else {
			ADaySleepData sleepData = (ADaySleepData) entity;
			isSleep = true;
			starttime = sleepData.getAllStartSecond(); 
			endtime = sleepData.getAllEndSecond();
			differtime = endtime - starttime;
			sleepView = new SleepInfoView(context, sleepData , h,w);
			view = sleepView;
		}
		return view;
	}

	/**
	 * rootView is not used. The inflated pen overlay is returned unattached, with the touch
	 * listener already set on it.
	 */
	public View initLater(Context context, View rootView) {
        View v_trans = LayoutInflater.from(context).inflate(R.layout.pen, null);
		v_trans.setOnTouchListener(trans_onTouchListener);
		return v_trans;
	}

}
