/*
 * Draws one bar column: a name label, a bar whose height and background show a value and its
 * status, and a normal-range label. The caller supplies everything through setTextItem;
 * setTextString fills the texts and picks the background, then the requested height goes to the
 * bar, with an optional slide-in animation on the column.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.LogUtils;
import com.cymetro.wankasportwristlet.util.MathUtil;
import com.cymetro.wankasportwristlet.util.WeightUnit;

public class ScaleViewItem extends LinearLayout{
	Context mContext;
	TextView tv_name,tv_pillar,tv_scope;
	LinearLayout layout_anim;
	/**
	 * Bar width in pixels; the constructor replaces the default 42 with the common_measure_60dp
	 * dimension, and later bar layouts reuse it.
	 */
	int width = 42;
	
	public ScaleViewItem(Context context) {
		this(context, null);
		mContext = context;
	}
	
	public ScaleViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		View view = LayoutInflater.from(mContext).inflate(R.layout.scale_view_item, this, true);
		tv_name = (TextView)view.findViewById(R.id.tv_name);
		tv_pillar = (TextView)view.findViewById(R.id.tv_pillar);
		tv_scope = (TextView)view.findViewById(R.id.tv_scope);
		layout_anim = (LinearLayout)view.findViewById(R.id.layout_anim);
		
		width = getResources().getDimensionPixelSize(R.dimen.common_measure_60dp);
		// The bar starts 50 pixels tall until setTextItem gives it a height.
		LayoutParams lp = new LayoutParams(width, 50);
		tv_pillar.setLayoutParams(lp);
		
	}
	
	/**
	 * 
	 * @param name
	 * @param pillar
	 * @param scope
	 * @param height
	 * @param viewType view 显示的类型
	 * @param isAnim
	 */
	public void setTextItem(String name,double pillar,
			String scope,int height,int viewType,boolean isAnim){
		// One decimal is used unless the caller goes through the overload that takes decimals.
		setTextItem(name,pillar,scope,height,viewType,isAnim,1);
	}
	
	public void setTextItem(String name,double pillar,
			String scope,int height,int viewType,boolean isAnim,int decimals){
		setTextString(name,pillar,scope,viewType,decimals);
		// Heights of -2 (WRAP_CONTENT), -1 (MATCH_PARENT) or a pixel count are applied; anything
		// lower keeps the current bar height and skips the animation.
		if(height >= -2){
			LayoutParams lp = new LayoutParams(width, height);
			tv_pillar.setLayoutParams(lp);
			if(isAnim){
				layout_anim.setAnimation(AnimationUtils.
						loadAnimation(mContext, R.anim.translate_bottom));
			}
		}
	}
	
	/**
	 * 
	 * @param name
	 * @param pillar
	 * @param scope
	 * @param width
	 * @param height
	 * @param viewType view 显示的类型
	 */
	public void setTextItem(String name, double pillar, 
			String scope, int width, int height,int viewType) {
		// Here width is the parameter, not the field: a positive width resizes the column, and a
		// positive height resizes the bar and always plays the slide-in animation.
		setTextString(name,pillar,scope,viewType,1);
		if(width > 0){
			LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
			layout_anim.setLayoutParams(lp);
		}
		if(height > 0){
			LayoutParams lp = new LayoutParams(width, height);
			tv_pillar.setLayoutParams(lp);
			layout_anim.setAnimation(AnimationUtils.
					loadAnimation(mContext, R.anim.translate_bottom));
		}
	}
	/**
	 * 
	 * @param name
	 * @param pillar
	 * @param scope
	 * @param viewType view 显示的类型
	 */
	private void setTextString(String name, double pillar, 
			String scope,int viewType,int decimals) {
		LogUtils.e("-------------->pillar="+pillar);
		String SkeletonName = mContext.getResources().getStringArray(R.array.array_scale_name)[5];
		// Zero or negative values show "0" on the empty background whatever the status code; a
		// status outside 0..3 keeps the previous background.
		if(pillar > 0){
			switch(viewType){
				case 0:
					tv_pillar.setBackgroundResource(R.drawable.bar_bg_low);
					break;
				case 1:
					tv_pillar.setBackgroundResource(R.drawable.bar_bg_normal);
					break;
				case 2:
					tv_pillar.setBackgroundResource(R.drawable.bar_bg_height);
					break;
				case 3:
					tv_pillar.setBackgroundResource(R.drawable.bar_bg_null);
					break;
			}
			
			// The skeleton bar is recognised by its name equalling entry 5 of array_scale_name, so
			// names must come from that array. Other bars go through String.format in the default
			// locale, so 23.46 with one decimal reads "23.5".
			if(name.equals(SkeletonName)){
				tv_pillar.setText(WeightUnit.getNumStr(pillar,	decimals));
			}else{
				//使用MathUtil.round 取四舍五入值
				tv_pillar.setText(String.format("%."+decimals+"f", 
						MathUtil.round(pillar, decimals)));
			}
				
		}else{
			tv_pillar.setText(String.valueOf(0));
			tv_pillar.setBackgroundResource(R.drawable.bar_bg_null);
		}
		tv_name.setText(name);
		tv_scope.setText(scope);
	}
	
	
}
