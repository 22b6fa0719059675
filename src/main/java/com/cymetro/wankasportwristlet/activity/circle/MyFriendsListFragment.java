/*
 * Shows the user's friend list inside a CircleofFriendsActivity, with pull-down refresh, search,
 * tap to open a profile or the new-friends screen, and long-press to delete. The list object comes
 * from the host activity; refresh() reads it again, and the search callbacks replace the adapter's
 * data with results and restore the full list when search ends. Deleting takes two steps: the
 * long-press dialog sends a delete request and remembers the friend. The friend is removed from
 * the list and the database only when the matching broadcast reaches mHandler while the fragment
 * is resumed.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.UsersService_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.activity.circle.userinfo.UserInfoActivity;
import com.cymetro.wankasportwristlet.adapter.FriendListAdapter;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.NotifyFragment;
import com.cymetro.wankasportwristlet.view.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyFriendsListFragment extends Fragment implements
		NotifyFragment{
	private ListView listView;
	private SearchView mSearchView;
	private EditText editText;
	private PullToRefreshListView pullToRefreshListView;
	private ArrayList<UserInfo> friends;
	FriendListAdapter listViewAdapter;
	private boolean havenewFriend = true;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_circle_for_friendlist, container, false);
		init(view);
		//获取朋友列表
		friends = getCirActivity().getFriends();
		// The adapter gets the same list instance the host activity returned, so the fragment and
		// the adapter share it until refresh() or a search replaces the adapter data.
		listViewAdapter = new FriendListAdapter(inflater, friends, havenewFriend);
		listView.setAdapter(listViewAdapter);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// This listener does not stop the spinner itself; refresh() does that
						// through onRefreshComplete().
						getCirActivity().getLoginInfo();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Adapter items are read at position - 1, so row position 1 maps to item 0. An
				// item with a null user id counts as the entry for new friend requests and opens
				// NewFriendsActivity; any other item opens its own profile.
				if(((UserInfo) listViewAdapter.getItem(position - 1)).getUser_id() == null){		
					Intent intent = new Intent(getActivity(), NewFriendsActivity.class);
					getActivity().startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), UserInfoActivity.class);
					intent.putExtra("userinfo", (UserInfo) listViewAdapter.getItem(position - 1));
					getActivity().startActivity(intent);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				final UserInfo ui = ((UserInfo) listViewAdapter.getItem(position - 1));
				
				// Only items with a user id get the delete dialog; the null-id entry ignores the
				// long press, yet true is still returned, so no click follows it.
				if(ui.getUser_id() != null){
					AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
					// The positive button has no listener and only closes the dialog; the delete
					// request is sent from the negative button.
					builer.setTitle(getString(R.string.wanka_247))
							.setPositiveButton(getString(R.string.wanka_70), null)
							.setNegativeButton(getString(R.string.wanka_207),
					new DialogInterface.OnClickListener() {
														
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UsersService_IQ iq = new UsersService_IQ(10, "", ui.getUser_id());
							XMPPIQUtils.getInstance().setDialog(getActivity()).sendIQPacket(iq);
							// The friend is only remembered here; it is removed when the delete
							// broadcast reaches mHandler.
							deleteUserInfo = ui;
							
						}
					}).create().show();
				}
				return true;
			}

		});
		return view;
	}	
	
	private UserInfo deleteUserInfo;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message code is compared with the hash code of the same action string that
			// register() subscribes to.
			if (msg.what == "USER_SERVICE_DELETE_FRIEND".hashCode()) {
				
				// The null check makes a broadcast with no pending request a no-op, and clearing
				// deleteUserInfo afterwards means each request removes at most one friend.
				if(deleteUserInfo != null){
					friends.remove(deleteUserInfo);
					UserRelationDao.deleteMan2ManRelation(deleteUserInfo.getUser_id(), 2);
					listViewAdapter.setData(friends);
					deleteUserInfo = null;
				}
			}
		};
	};
	
	private void init(View v) {
		pullToRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.listView);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		listView = pullToRefreshListView.getRefreshableView();
		
		// The search runs over the host activity's friend list. Casting getActivity() requires the
		// host to implement SearchView.SearchCallback, otherwise a ClassCastException is thrown.
		mSearchView = SearchView.simple(v, getCirActivity().getFriends(), 
				new SearchView.SimpleSearchCallback<UserInfo>(((SearchView.SearchCallback)getActivity())) {

			@Override
			public void changeSearch(List<UserInfo> result, String key) {
				super.changeSearch(result, key);
				// Results replace only the adapter data; the friends field keeps the full list.
				listViewAdapter.setData(result);
			}

			@Override
			public void endSearch(SearchView searchLayout) {
				super.endSearch(searchLayout);
				// Leaving search reloads the full list through refresh(0).
				refresh(0);
			}

			@Override
			public void startSearch(SearchView searchLayout) {
				super.startSearch(searchLayout);
				// Runs a search with a null key as soon as search starts.
				searchLayout.search(null);
			}
			
		});
	}

	private CircleofFriendsActivity getCirActivity() {
		return (CircleofFriendsActivity) getActivity();
	}

	@Override
	public void refresh(int type, Object... objects) {
		// The pull spinner is stopped first, so it also stops when the reload below is skipped.
		pullToRefreshListView.onRefreshComplete();
		if (friends != null) {
			Log.d("rd62", "friendslist oncreate friends.size() = " + friends.size());
			// While a search is active the list shows results, so the reload is skipped to keep
			// them on screen.
			if (mSearchView.isSearching()) {
				return;
			}
			Log.d("rd62", "refresh");
			friends = getCirActivity().getFriends();
			listViewAdapter.setData(friends);
		}
	}
	MyBroadcastReceiver myBroadcastReceiver;

	@Override
	public void onResume() {
		super.onResume();
		register();
	}

	@Override
	public void onPause() {
		super.onPause();
		// This pairs with register() in onResume. Each resume creates and registers a new receiver
		// and each pause unregisters it, so delete replies are handled only while the fragment is
		// resumed.
		getActivity().unregisterReceiver(myBroadcastReceiver);
	}

	private void register() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("USER_SERVICE_DELETE_FRIEND");
		
		myBroadcastReceiver = new MyBroadcastReceiver(mHandler);
		getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
	}
	
}
