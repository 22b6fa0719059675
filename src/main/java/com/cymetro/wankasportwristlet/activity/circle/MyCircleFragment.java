/*
 * Lists the groups the user has joined, taken from the hosting CircleofFriendsActivity, with
 * pull-to-refresh, a search box and a warning text for empty results. Pulling asks the host to
 * reload. refresh is where new data arrives: it ends the pull and rebinds the list unless a search
 * is active. While the shown list is empty, a touch listener hides the warning during a drag, and
 * a delayed message re-checks it after the finger lifts.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.adapter.CircleAdapter;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.util.NotifyFragment;
import com.cymetro.wankasportwristlet.view.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 *此类用于显示我已加入群。
 */
public class MyCircleFragment extends Fragment implements NotifyFragment {

	private PullToRefreshListView listView;

	CircleAdapter listViewAdapter;
	private SearchView mSearchView;

	private ArrayList<Circle> myCricledata;// 我的群

	private TextView wainning_text;
	/**
	 * Set when a pull starts and cleared by the next drag; it keeps the handler from showing the
	 * warning while a reload is pending.
	 */
	private boolean haveOnRefresh = false;
	Handler wainningHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Shows the warning only when no reload is pending and the list is empty, and hides it
			// once data exists.
			if(!haveOnRefresh && (myCricledata == null || myCricledata.size() == 0)){
				wainning_text.setVisibility(View.VISIBLE);				
			}
			if(myCricledata != null && myCricledata.size() > 0){
				wainning_text.setVisibility(View.GONE);				
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_circle_for_my_circle,
				container, false);

		init(view);
		wainning_text = (TextView) view.findViewById(R.id.none_member_warnning_tv);
		// The host must be a CircleofFriendsActivity; the adapter is built on the list it returns.
		myCricledata = getCirActivity().getMyCircles();
		IfWainningTextShow(myCricledata, getResources().getString(R.string.warnning_none_my_circle));
		Log.d("rd62", "myCricledata oncreate myCricledata.size() = " + myCricledata.size());
		listViewAdapter = new CircleAdapter(inflater, myCricledata);
		listView.setAdapter(listViewAdapter);
		return view;
	}

	private void init(View v) {

		listView = (PullToRefreshListView) v.findViewById(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// This only starts the reload; new data reaches the list through refresh.
				getCirActivity().getLoginInfo();
				haveOnRefresh = true;

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ConversationActivity.class);
				// Positions count the pull-to-refresh header row, so the adapter index is one less
				// than the position.
				intent.putExtra("circle", (Circle) listViewAdapter.getItem(position - 1));
				intent.putExtra("title", App.getInstance().getString(R.string.TITLE_CIRCLE));
				getActivity().startActivity(intent);
			}
		});

		mSearchView = SearchView.simple(v, getCirActivity().getMyCircles(), new SearchView.SimpleSearchCallback<Circle>((SearchView.SearchCallback) getActivity()){
			@Override
			public void changeSearch(List<Circle> result, String key) {
				super.changeSearch(result, key);
				// Search results go straight into the adapter, with an empty warning specific to
				// searches.
				IfWainningTextShow((ArrayList<Circle>) result, getResources().getString(R.string.warnning_none_search_result));
				listViewAdapter.setData((ArrayList<Circle>) result);
				
			}
			
			@Override
			public void endSearch(SearchView searchLayout) {
				super.endSearch(searchLayout);
				// Leaving search calls refresh with type 0 to put the full list back.
				MyCircleFragment.this.refresh(0);
			}
		});

		mSearchView.setSearchHint(
				getCirActivity().getString(R.string.wanka_246));
	}

	private CircleofFriendsActivity getCirActivity() {
		return (CircleofFriendsActivity) getActivity();
	}



	@Override
	public void refresh(int type, Object... objects) {
		// Always ends the pull animation, even when the data is not rebound.
		listView.onRefreshComplete();

		// Type 4 and an active search both leave the shown list alone, so search results are not
		// overwritten.
		if (type != 4
				&& !mSearchView.isSearching()) {
			myCricledata = getCirActivity().getMyCircles();
			IfWainningTextShow(myCricledata, getResources().getString(R.string.warnning_none_my_circle));
			listViewAdapter.setData(myCricledata);
		}

	}
	
	private void IfWainningTextShow(ArrayList<Circle> showData, String showText){
		if (showData == null || showData.size() == 0) {
			wainning_text.setVisibility(View.VISIBLE);
			wainning_text.setText(showText);
			listView.setOnTouchListener(new View.OnTouchListener() {
				// 按下时的位置，移动时用来判断滑动距离
				private float downY = 0;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:

						// A move of more than 10 pixels from the press counts as a drag: the
						// warning hides and the pending-refresh flag clears.
						if(Math.abs(downY - event.getY()) > 10){
							wainning_text.setVisibility(View.GONE);
							haveOnRefresh = false;
						}else{
							wainning_text.setVisibility(View.VISIBLE);
						}
						break;
					case MotionEvent.ACTION_UP:
						// Half a second after the finger lifts, the handler decides again whether
						// the warning should show.
						wainningHandler.sendEmptyMessageDelayed(10, 500);
						break;
					}
					// Returning false leaves the event to the list, so pulling still works.
					return false;
				}
			});
		}else{
			wainning_text.setVisibility(View.GONE);
			// With data present, the touch listener is removed, so the drag handling for the
			// warning stops.
			listView.setOnTouchListener(null);
		}
	}

}
