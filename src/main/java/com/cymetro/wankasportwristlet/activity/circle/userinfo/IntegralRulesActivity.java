/*
 * Shows the points rules text, backed by a SharedPreferences cache. init reads the cached text
 * and, unless App.isTcl() holds, starts a "getPointRule" request and shows any cached text. The
 * handler accepts a valid response, shows it only when no cached text was shown, and always saves
 * it for the next visit.
 */
package com.cymetro.wankasportwristlet.activity.circle.userinfo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;

/**
 * 积分规则
 */
public class IntegralRulesActivity extends BaseTitleActivity {

	/**
	 * SharedPreferences file name and key under which the last fetched rules text is kept.
	 */
	private final String INTEGRAL_RULES = "INTEGRAL_RULES";
	private final String INTEGRAL_RULES_CONTENT = "INTEGRAL_RULES_CONTENT";
	String content;
	private TextView tv_content;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_rules);
		this.needShowLoading = false;
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void init() {
		setTitle(getResources().getString(R.string.integral_rules_title_zhou));
		setTitleBg(R.drawable.top_bg);
		setLiftImageBtnBg(R.drawable.back);
		tv_content = (TextView) findViewById(R.id.tv_content_integralRules);
		// Cached text from an earlier fetch, or "" if none was saved.
		content = GetintegralRules();
		// When App.isTcl() holds, nothing is fetched or shown.
		if (!App.isTcl()) {
			GetPointRule();// 获取积分规则
			if (!TextUtils.isEmpty(content)) {
				tv_content.setText(content);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Handler createHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Matches messages whose what equals the hash of "getPointRule", the same name
				// given to the request task.
				if (msg.what == "getPointRule".hashCode()) {
					// An empty result, "time_out", or the codes "0", "300" and "500" count as
					// failure.
					if (!"".equals(msg.obj.toString()) && !"time_out".equals(msg.obj.toString()) && !"0".equals(msg.obj.toString())&&!"300".equals(msg.obj.toString())&&!"500".equals(msg.obj.toString())) {
						String sIntegralRules = msg.obj.toString();
						// Cached text already on screen stays; newer rules appear only on a later
						// visit, through the cache.
						if (TextUtils.isEmpty(content)) {
							tv_content.setText(sIntegralRules);
						}
						SaveintegralRules(sIntegralRules);
					} else {
						GetintegralRules();
					}
				}
			}
		};
		return handler;
	}

	public void GetPointRule() {
		new HttpRequestAsyncTask().execute("getPointRule");
	}

	public void SaveintegralRules(String integralRules) {
		SharedPreferences sp = App.getInstance().getApplicationContext().getSharedPreferences(INTEGRAL_RULES, App.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(INTEGRAL_RULES_CONTENT, integralRules);
		// commit writes synchronously, so the text is stored before this method returns.
		e.commit();
	}

	public String GetintegralRules() {
		String String = App.getInstance().getApplicationContext().getSharedPreferences(INTEGRAL_RULES, App.MODE_PRIVATE)
				.getString(INTEGRAL_RULES_CONTENT, "");
		return String;
	}

}
