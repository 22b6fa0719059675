/*
 * One page of a five-page intro guide. The "page" argument, 0 to 4, picks the foreground image and
 * the background from two parallel arrays. Only the last page shows the button, which clears the
 * launch-show setting, opens MainActivity and finishes the host activity.
 */
package com.cymetro.wankasportwristlet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

public class GuidePageFragement extends Fragment {
	
	private ImageView iv_guide_page;
	private Button btn_experience_immediately;
	/**
	 * Both arrays are indexed by page, so page must be 0 to 4 or init throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] imageResId = new int[]{R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3, R.drawable.guide_page4, R.drawable.guide_page5};
	private int[] imageBackResId = new int[]{R.drawable.guide_page_01_bg, R.drawable.guide_page_02_bg, R.drawable.guide_page_03_bg, R.drawable.guide_page_04_bg, R.drawable.guide_page_05_bg};
	
	private RelativeLayout rl_root;

	private int page;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_guide_page_item, null);
		// The fragment must be created with an arguments bundle; a bundle without "page" yields 0,
		// the first page.
		page = getArguments().getInt("page");
		init(view);
		return view;
	}

	private void init(View view) {
		btn_experience_immediately = (Button) view.findViewById(R.id.btn_experience_immediately);
		iv_guide_page = (ImageView) view.findViewById(R.id.iv_guide_page);
		iv_guide_page.setImageResource(imageResId[page]);
		rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
		rl_root.setBackgroundResource(imageBackResId[page]);
		// Index 4 is the last entry of both arrays, so only the final page gets the visible
		// button.
		if(page==4){
			btn_experience_immediately.setVisibility(View.VISIBLE);
			btn_experience_immediately.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The launch-show flag is cleared before MainActivity starts and the guide's
					// host activity finishes.
					SharedPreferenceUtils.getInstance().setLauchShow(false);
					Intent intent = new Intent();
					intent.setClass(getActivity(), MainActivity.class);
					startActivity(intent);
					getActivity().finish();
					System.gc();
				}
			});
		}
	}
}
