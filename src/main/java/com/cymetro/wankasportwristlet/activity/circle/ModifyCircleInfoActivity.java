/*
 * Lets the user edit a group's name and slogan, and optionally choose a new head image, then sends
 * all three to the server as one XMPP group-modify IQ. Each picked image is appended to
 * imgFileTempList. Only the last one is sent, and finish() deletes the earlier ones. A receiver is
 * registered in onResume and removed in onPause, and it forwards a broadcast to the handler. The
 * handler closes the screen only after a save has been sent.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseGetImageFragment;
import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.GroupModify_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.BaseGroupEntity;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.UILUtil;

import java.io.File;
import java.util.ArrayList;

/**
 *此类修改群昵称和群说说。
 */
public class ModifyCircleInfoActivity extends BaseTitleActivity implements BaseGetImageFragment.GetImgInterface{
	EditText et_name;
	EditText et_Slogan;
	BaseGroupEntity circle;
	String groupId;
	MyBroadcastReceiver myBroadcastReceiver;
	/**
	 * Every image returned by the picker, in pick order; the last entry is the current choice.
	 */
	ArrayList<File> imgFileTempList=new ArrayList<>();
	/**
	 * Set only after an IQ is sent, so a broadcast that arrives before any save does not close the
	 * screen.
	 */
	private boolean needFinishActivity=false;
	private ImageView mHead;//显示群头图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_cicle_info);
		// The caller must pass a BaseGroupEntity under "circle". The group id and the prefilled
		// fields all come from it, and later it supplies the modify type.
		circle = (BaseGroupEntity) getIntent().getSerializableExtra("circle");
		groupId = circle.getID();
		setTitle(getString(R.string.wanka_238));
		findView();
	}
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_modify_head:
			BaseGetImageFragment.show(this, true);
			break;
		case R.id.btn_save:
			modify();
			break;
		default:
			break;
		}
	}
	private void findView(){
		et_name = (EditText) findViewById(R.id.et_name);
		et_Slogan = (EditText) findViewById(R.id.et_slavery);
		mHead = (ImageView) FindView.byId(this, R.id.iv_head);
		
		et_Slogan.setText(circle.getContent());
		et_name.setText(circle.getName());
		UILUtil.displayGroupIco(circle.getMyIcon(), mHead);
	}
	private void modify(){
		String name=et_name.getText().toString().trim();
		String slogan=et_Slogan.getText().toString().trim();
		// Both fields are trimmed first. The name must be 2 to 10 characters and the slogan 2 to
		// 30. For example, "ab" passes, while "a" or an 11-character name shows a toast and
		// nothing is sent.
		if(name.length()<2){
			Toast.makeText(this, getString(R.string.wanka_239), 3000).show();
		}else if(name.length()>10){
			Toast.makeText(this, getString(R.string.wanka_240), 3000).show();
		}else if(slogan.length()<2){
			Toast.makeText(this, getString(R.string.wanka_241), 3000).show();
		}else if(slogan.length()>30){
			Toast.makeText(this, getString(R.string.wanka_242), 3000).show();
		}else{
			try {

				// With a picked image, only the most recent file's path goes into the IQ;
				// otherwise the constructor without an image path is used.
				if(imgFileTempList.size()>0){
					GroupModify_IQ iq = new GroupModify_IQ(groupId, name,slogan,imgFileTempList.get(imgFileTempList.size()-1).getPath(),circle.getGroupModifyType());
					XMPPIQUtils.getInstance().setDialog(ModifyCircleInfoActivity.this).sendIQPacket(iq);
				}else{
					GroupModify_IQ iq = new GroupModify_IQ(groupId, name,slogan,circle.getGroupModifyType());
					XMPPIQUtils.getInstance().setDialog(ModifyCircleInfoActivity.this).sendIQPacket(iq);
				}
				needFinishActivity=true;
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.wanka_243), 3000).show();
			}
		}
	}
	
	@Override
	protected Handler createHandler() {
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The message code is compared with the hash code of the same action string that
				// register() adds to the filter.
				if(msg.what=="ACTION_INTENT_CHANGE_GROUPPASSWORD".hashCode()){
					if(needFinishActivity){
						finish();
					}
				}
			}
		};
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		register();
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myBroadcastReceiver);
	}
	@Override
	public void finish() {
		try {
			if(imgFileTempList.size()>0){
				// The loop stops before the last entry, so only superseded picks are deleted and
				// the most recently chosen image file is kept.
				for(int i=0;i<imgFileTempList.size()-1;i++){
					if(imgFileTempList.get(i).exists()){
						imgFileTempList.get(i).delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finish();
	}
	private void register(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_INTENT_CHANGE_GROUPPASSWORD");
		// A new receiver is built on each resume, pairing with the unregister call in onPause.
		myBroadcastReceiver = new MyBroadcastReceiver(mHandler);
		registerReceiver(myBroadcastReceiver, intentFilter);
	}
	@Override
	public void onGetImg(File imgFile) {
		try {
			// The preview shows the new file at once, but nothing is sent until save is pressed.
			mHead.setImageURI(Uri.fromFile(imgFile));
			imgFileTempList.add(imgFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
