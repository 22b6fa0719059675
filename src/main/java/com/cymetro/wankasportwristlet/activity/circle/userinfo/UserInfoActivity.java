/*
 * Decides once in onCreate whose profile to show, and keeps another user's profile in
 * otherUserInfo. init binds the views and sets the click targets. onResume fills the views through
 * showUserInfo each time the screen returns, reading App's current UserInfo when the profile is
 * one's own. Clicks on the rows and the right title button start other activities.
 */
package com.cymetro.wankasportwristlet.activity.circle.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.util.IntegralRulesUtil;
import com.cymetro.wankasportwristlet.util.UILUtil;
import com.cymetro.wankasportwristlet.view.CircleImageView;

import java.math.BigDecimal;

/**
 * Shows a profile: the one passed as extra "userinfo", else the logged-in user's own. The own
 * profile has an edit button (UserInfoModifyActivity) and is refreshed on every resume; the
 * points rows lead to RankingActivity and IntegralRulesActivity.
 */
public class UserInfoActivity extends BaseTitleActivity implements View.OnClickListener {

	private CircleImageView iv_head;
	private TextView tv_nick, tv_signature, tv_points, tv_sex, tv_age, tv_height, tv_weight;
	private ImageView iv_grade;
	/** The profile shown when another user's was passed in; null for one's own. */
	private UserInfo otherUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		needShowLoading = false;
		// A missing extra gives null and fails instanceof, as does an extra of another type; both
		// fall back to one's own profile.
		Object extra = getIntent().getSerializableExtra("userinfo");
		if (extra instanceof UserInfo) {
			UserInfo info = (UserInfo) extra;
			// one's own entry counts as one's own profile
			if (info.getUser_id() == null || !info.getUser_id().equals(App.getUserId_2())) {
				otherUserInfo = info;
			}
		}
		init();
	}

	private void init() {
		setTitle(getString(R.string.user_info));
		setTitleBg(R.drawable.top_bg);
		setLiftImageBtnBg(R.drawable.back);

		iv_head = (CircleImageView) findViewById(R.id.iv_head_userInfo);
		tv_nick = (TextView) findViewById(R.id.tv_nick_userInfo);
		tv_signature = (TextView) findViewById(R.id.tv_signature_userInfo);
		tv_points = (TextView) findViewById(R.id.tv_points_userInfo);
		iv_grade = (ImageView) findViewById(R.id.iv_grade_userInfo);
		tv_sex = (TextView) findViewById(R.id.tv_sex_userInfo);
		tv_age = (TextView) findViewById(R.id.tv_age_userInfo);
		tv_height = (TextView) findViewById(R.id.tv_height_userInfo);
		tv_weight = (TextView) findViewById(R.id.tv_weight_userInfo);

		findViewById(R.id.ll_ranking_userInfo).setOnClickListener(this);
		findViewById(R.id.ll_rules_userInfo).setOnClickListener(this);
		// Only one's own profile gets the head-row click and the edit text on the right button, so
		// the ll_head_userInfo case in onClick is only reachable here.
		if (otherUserInfo == null) {
			findViewById(R.id.ll_head_userInfo).setOnClickListener(this);
			setRigthBtnText(getString(R.string.user_info_edit));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading App's UserInfo on every resume makes edits saved in UserInfoModifyActivity show
		// up when the user comes back; a passed-in profile is shown again unchanged.
		showUserInfo(otherUserInfo != null ? otherUserInfo : App.getInstance().getUserInfo());
	}

	private void showUserInfo(UserInfo info) {
		UILUtil.displayUserIco(info.getHeadpath(), iv_head);
		tv_nick.setText(info.getNick());
		tv_signature.setText(info.getSignature());
		tv_points.setText(String.valueOf(info.getPoints()));
		iv_grade.setImageResource(IntegralRulesUtil.GetGradeDrawableResource(info.getPoints()));
		// Gender 0 shows as boy; any other value shows as girl.
		tv_sex.setText(info.getGender() == 0 ? R.string.boy : R.string.girl);
		// The age is shown only when the birth date is non-empty and contains a '-'; otherwise the
		// text is unknown.
		boolean hasBirthday = !TextUtils.isEmpty(info.getBirthDate()) && info.getBirthDate().contains("-");
		tv_age.setText(hasBirthday ? String.valueOf(info.getAge()) : getString(R.string.user_info_unknown));
		// A height of 0 or less counts as not set.
		tv_height.setText(info.getHeight() > 0 ? info.getHeight() + " cm" : getString(R.string.user_info_unknown));
		if (info.getWeight() > 0) {
			// Rounds half-up to one decimal place, so a weight of 70.26 is shown as "70.3 Kg".
			float weight = new BigDecimal(info.getWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			tv_weight.setText(weight + " Kg");
		} else {
			tv_weight.setText(R.string.user_info_unknown);
		}
	}

	@Override
	protected void onRightBtnClick() {
		// Opens the same edit screen as tapping the head row.
		startActivity(new Intent(this, UserInfoModifyActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_head_userInfo:
				startActivity(new Intent(this, UserInfoModifyActivity.class));
				break;
			case R.id.ll_ranking_userInfo:
				startActivity(new Intent(this, RankingActivity.class));
				break;
			case R.id.ll_rules_userInfo:
				startActivity(new Intent(this, IntegralRulesActivity.class));
				break;
		}
	}
}
