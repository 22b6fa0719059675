package com.cymetro.wankasportwristlet.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.cymetro.wankasportwristlet.R;

/**
 * The guide shown on the first launch: five GuidePageFragement pages in a ViewPager. The last
 * page's button clears the launch flag and opens MainActivity.
 */
public class GuidePageActivity extends FragmentActivity {

	private static final int PAGE_COUNT = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide_page);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				GuidePageFragement fragment = new GuidePageFragement();
				Bundle bundle = new Bundle();
				bundle.putInt("page", position);
				fragment.setArguments(bundle);
				return fragment;
			}

			@Override
			public int getCount() {
				return PAGE_COUNT;
			}
		});
	}
}
