/*
 * Wraps a View so its height, width, top padding and on-screen position can be read and set as
 * getter and setter pairs, plus a static helper that gives one view's offset from another.
 */
package com.cymetro.wankasportwristlet.view;

import android.view.View;

public class ViewWrapper {

	View v;
	public ViewWrapper(View v){
		this.v = v;
	}
	public int getHeight(){
		return v.getHeight();
	}
	public void setHeight(int height){
		// Changing the params field alone does not relayout the view, hence requestLayout().
		v.getLayoutParams().height = height;
		v.requestLayout();
	}
	public int getWidth(){
		return v.getWidth();
	}
	public void setWidth(int width){
		v.getLayoutParams().width = width;
		v.requestLayout();
	}
	public int getTopPadding(){
		return v.getPaddingTop();
	}
	public void setTopPadding(int padding){
		v.setPadding(v.getPaddingLeft(), padding, v.getPaddingRight(), v.getPaddingBottom());
	}
	public int getRawX(){
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return xy[0];
	}
	public int getRawY(){
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return xy[1];
	}
	public static int[] getRelativeXY(View parentView, View childView){
		int[] parentXy = new int[2];
		int[] childXy = new int[2];
		parentView.getLocationOnScreen(parentXy);
		childView.getLocationOnScreen(childXy);
		// The child's screen position minus the parent's: a parent at (10, 50) and a child at (30,
		// 80) give (20, 30).
		return new int[]{childXy[0]-parentXy[0], childXy[1]-parentXy[1]};
	}
}
