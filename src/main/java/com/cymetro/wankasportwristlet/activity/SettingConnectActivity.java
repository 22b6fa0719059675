package com.cymetro.wankasportwristlet.activity;

import com.cymetro.common.BaseActivity.BaseTitleActivity;

/**
 * 连接设置页面
 */
public class SettingConnectActivity extends BaseTitleActivity{

}
