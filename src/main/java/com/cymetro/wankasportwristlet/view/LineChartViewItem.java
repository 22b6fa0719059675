/*
 * Shows one chart column: it inflates weight_view_item into itself and displays a time label, a
 * value, an up or down icon, and a thin bar whose pixel height comes from the caller, with an
 * optional entry animation.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;

public class LineChartViewItem extends LinearLayout {

	Context mContext;

	TextView tv_scale_time;
	TextView tv_pillar;
	TextView tv_weight;
	TextView tv_time;
	ImageView iv_lift;
	ImageView iv_pillar_head;
	LinearLayout layout_anim;

	public LineChartViewItem(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Only this constructor inflates the layout and binds the child views that setTextItem writes
	 * to; the bar starts at 3 by 10 pixels.
	 */
	public LineChartViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		View view = LayoutInflater.from(mContext).inflate(R.layout.weight_view_item, this, true);
		tv_scale_time = (TextView) view.findViewById(R.id.tv_scale_time);
		tv_pillar = (TextView) view.findViewById(R.id.tv_pillar);
		tv_weight = (TextView) view.findViewById(R.id.tv_weight);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		iv_lift = (ImageView) view.findViewById(R.id.iv_lift);
		iv_pillar_head = (ImageView) view.findViewById(R.id.iv_pillar_head);
		layout_anim = (LinearLayout) view.findViewById(R.id.layout_anim);
		tv_pillar.setLayoutParams(new LinearLayout.LayoutParams(3, 10));
	}

	/**
	 * The same time string goes to both time labels.
	 */
	public void setTextItem(String time, String weight, boolean isUp, int pillar, boolean isAnim) {
		tv_scale_time.setText(time);
		tv_weight.setText(weight);
		tv_time.setText(time);
		if (isUp) {
			iv_lift.setImageResource(R.drawable.up_icon);
		} else {
			iv_lift.setImageResource(R.drawable.down_icon);
		}

		// A pillar of zero or less keeps the bar's previous size and skips the animation.
		// Otherwise the bar becomes 4 pixels wide and pillar pixels high, and isAnim attaches the
		// translate animation to layout_anim.
		if (pillar > 0) {
			tv_pillar.setLayoutParams(new LinearLayout.LayoutParams(4, pillar));
			if (isAnim) {
				layout_anim.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.translate_bottom_weight));
			}
		}
	}
}
