/*
 * Support-library FragmentTabHost that, only in the layout editor, sets itself up on
 * fl_real_content with two placeholder tabs so previews are not empty.
 */
package com.cymetro.wankasportwristlet.activity.gps;

import android.content.Context;
import android.util.AttributeSet;

import com.cymetro.wankasportwristlet.R;

public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {
	public FragmentTabHost(Context context){
		super(context);
	}

	public FragmentTabHost(Context context, AttributeSet attrs){
		super(context,attrs);
		if(isInEditMode()){
			setup(context,null,R.id.fl_real_content);
			addTab(newTabSpec("new").setIndicator("tab"));
			addTab(newTabSpec("new").setIndicator("tab"));
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		super.onTabChanged(tabId);
	}
}
