package com.cymetro.wankasportwristlet.adapter;

import android.content.Context;

import com.cymetro.wankasportwristlet.entity.UserInfo;

import java.util.ArrayList;

/**
 * The friends picked so far, as a row of heads: the same as MemberAdapter.
 */
public class AddFriendsSelectedAdapter extends MemberAdapter {

	public AddFriendsSelectedAdapter(Context context, ArrayList<UserInfo> list) {
		super(context, list);
	}
}
