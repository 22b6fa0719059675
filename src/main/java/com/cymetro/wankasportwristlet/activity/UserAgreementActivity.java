/*
 * Builds a titled screen with the shared top background and back button, then fills its single
 * text view with the agreement string resource.
 */
package com.cymetro.wankasportwristlet.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;

/**
 * Shows the user agreement text.
 */
public class UserAgreementActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		setTitle(getString(R.string.user_agreement_title));
		setTitleBg(R.drawable.top_bg);
		setLiftImageBtnBg(R.drawable.back);
		TextView tvContent = (TextView) findViewById(R.id.tv_content_userAgreement);
		// The text comes from a string resource, so it follows the device language like other
		// resources.
		tvContent.setText(R.string.user_agreement_content);
	}
}
