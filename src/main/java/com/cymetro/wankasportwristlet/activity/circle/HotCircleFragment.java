/*
 * Lists hot circles from CircleofFriendsActivity and searches them, choosing between the host's
 * hot list and its search results by whether the search box is empty. Pulls call the host's
 * hot-circle or search-group loaders. The host answers through refresh: type 1 shows the hot list,
 * type 2 merges the host's search results into cricle, and type 4 shows a search error. Filter
 * results from typing are held back by LimitSearchFre until input pauses. After a one-second
 * pause, uiHandler either shows them directly or stores them in cricle and starts a pull-down
 * refresh that queries the host. The empty-list warning works through the same drag listener and
 * delayed handler as the hot-activity list.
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.adapter.CircleAdapter;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.util.NotifyFragment;
import com.cymetro.wankasportwristlet.view.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HotCircleFragment
		extends
			Fragment
		implements
			NotifyFragment {

	private PullToRefreshListView listView;
	private CircleAdapter listViewAdapter;
	private TextView wainning_text;
	/**
	 * Starts as the host's hot list and is replaced by tempResult when a search fires. Type 2
	 * refreshes merge onto it, and wainningHandler checks it.
	 */
	private ArrayList<Circle> cricle;
	private SearchView mSearchView;
	private static final int START_TO_SEARCH = 0x100;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {

		View view = inflater.inflate(R.layout.fragment_circle_for_hot_circle,
				container, false);

		init(view);
		wainning_text = (TextView) view
				.findViewById(R.id.none_member_warnning_tv);
		cricle = getCirActivity().getHotCircles();
		IfWainningTextShow(cricle,
				getResources().getString(R.string.warnning_none_hot_circle));

		listViewAdapter = new CircleAdapter(inflater, cricle);
		listView.setAdapter(listViewAdapter);

		return view;
	}
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case START_TO_SEARCH :
					// With an empty search box, the local filter result is shown as is. Otherwise
					// it becomes the base list, and setRefreshing starts a pull-down refresh in
					// pull-down-only mode, which runs onPullDownToRefresh to query the host.
					if ("".equals(mSearchView.getText().toString())) {
						IfWainningTextShow(
								tempResult,
								getResources().getString(
										R.string.warnning_none_search_result));
						listViewAdapter.setData(tempResult);
						break;
					}

					cricle = tempResult;
					listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
					listView.setRefreshing();
					break;
			}
			super.handleMessage(msg);
		}


	};
	/**
	 * The latest filter result from the search callback, read by uiHandler when the delayed search
	 * fires.
	 */
	private ArrayList<Circle> tempResult = new ArrayList<Circle>();
	Handler handler = new Handler();
	/**
	 * Cancelling every pending callback first means only the last change in a burst fires. For
	 * example, changes at 0 ms and 600 ms with 1000 ms give one message at 1600 ms. The value is
	 * in milliseconds.
	 */
	private void LimitSearchFre(int second) {
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			public void run() {
				uiHandler.sendEmptyMessage(START_TO_SEARCH);
			}
		}, second);
	}
	private boolean haveOnRefresh = false;

	private void init(View v) {
		listView = (PullToRefreshListView) v.findViewById(R.id.listView);

		/*
		 * 下啦刷新
		 */
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				haveOnRefresh = true;
				Log.d("liu", "onPullDownToRefresh");
				// An empty box reloads hot circles from page 1; otherwise the search list is
				// cleared and the text is searched from page 1.
				if ("".equals(mSearchView.getText().toString())) {
					getCirActivity().getHotCircles().clear();
					getCirActivity().SetPageHotCircle(1);
					getCirActivity().getHotCircle();
				} else {
					getCirActivity().getSearchCircles().clear();
					getCirActivity().SetPageSearchCircle(1);
					getCirActivity().getSearchGroup(
							mSearchView.getText().toString());
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {
				Log.d("liu", "onPullUpToRefresh");
				haveOnRefresh = true;
				if ("".equals(mSearchView.getText().toString())) {
					getCirActivity().getHotCircle();
				} else {
					getCirActivity().getSearchGroup(mSearchView.getText());
				}
			}

		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ConversationActivity.class);
				intent.putExtra("circle",
						(Circle) listViewAdapter.getItem(position - 1));
				intent.putExtra("title", App.getInstance().getString(R.string.TITLE_CIRCLE));
				intent.putExtra("requestCode",
						1008);
				getActivity().startActivityForResult(
						intent,
						1008);
			}
		});

		// The filter runs over the host's hot list. The host Activity must implement
		// SearchView.SearchCallback, or the cast throws ClassCastException.
		mSearchView = SearchView.simple(v, getCirActivity().getHotCircles(),
				new SearchView.SimpleSearchCallback<Circle>(
						(SearchView.SearchCallback) getActivity()) {

					@Override
					public void changeSearch(List<Circle> result, String key) {
						super.changeSearch(result, key);
					
						if (!"".equals(mSearchView.getText())) {
							tempResult = (ArrayList<Circle>) result;
							LimitSearchFre(1 * 1000);
						}
					}

					@Override
					public void endSearch(SearchView searchLayout) {
						super.endSearch(searchLayout);
						// Leaving search redisplays the host's hot list through the type 1 branch.
						refresh(1);
					}

					@Override
					public void startSearch(SearchView searchLayout) {
						super.startSearch(searchLayout);
						searchLayout.search(null);
					}
				});
		mSearchView
				.setSearchHint(getCirActivity().getString(R.string.wanka_230));
	}

	@Override
	public void refresh(int type, Object... objects) {
		listView.onRefreshComplete();
		// Restores both pull directions after uiHandler restricted the list to pull-down-only.
		listView.setMode(Mode.BOTH);
		if (type == 4) {
			IfWainningTextShow(null,
					getResources().getString(R.string.warnning_search_error));
			listViewAdapter.setData(new ArrayList<Circle>());
		} else {
			if (type == 1) {
				ArrayList<Circle> temp = getCirActivity().getHotCircles();
				IfWainningTextShow(temp, getResources().getString(
						R.string.warnning_none_hot_circle));
				listViewAdapter.setData(temp);
			} else if (type == 2) {
				// Type 2 merges the locally filtered base list with the host's search results, so
				// an unset base list means there is nothing to merge.
				if (cricle == null) {
					return;
				}
				ArrayList<Circle> temp = PatchCircles(cricle,
						getCirActivity().getSearchCircles());
				listViewAdapter.setData(temp);
				IfWainningTextShow(temp,
						getResources().getString(
								R.string.warnning_none_search_result));

			}
			Log.d("rd62", "CricleList oncreate cricle.size() = "
					+ cricle.size());
		}

	}

	private CircleofFriendsActivity getCirActivity() {
		return ((CircleofFriendsActivity) getActivity());
	}

	/**
	 * Merges the two lists keyed by getID, keeping the first entry seen for each ID, so headList
	 * wins ties. For example, head [A:1, B:2] and tail [B':2, C:3] give A, B and C, with B taken
	 * from head. Output order follows HashMap iteration, not input order.
	 */
	private ArrayList<Circle> PatchCircles(ArrayList<Circle> headList,
			ArrayList<Circle> tailList) {
		ArrayList<Circle> result = new ArrayList<Circle>();
		HashMap<String, Circle> map = new HashMap<>();
		for (int i = 0; i < headList.size(); i++) {
			Circle circle = headList.get(i);
			if (!map.containsKey(circle.getID())) {
				map.put(circle.getID(), circle);
			}
		}
		for (int i = 0; i < tailList.size(); i++) {
			Circle circle = tailList.get(i);

			if (!map.containsKey(circle.getID())) {
				map.put(circle.getID(), circle);
			}
		}
		Iterator<Circle> iterator = map.values().iterator();
		while (iterator.hasNext()) {
			Circle circle = iterator.next();
			result.add(circle);
		}
		return result;
	}

	/**
	 * Same warning logic as the hot-activity list: empty data shows the text and adds a drag
	 * listener that returns false, so pulls still reach the list.
	 */
	private void IfWainningTextShow(ArrayList<Circle> showData, String showText) {
		if (showData == null || showData.size() == 0) {
			wainning_text.setVisibility(View.VISIBLE);
			wainning_text.setText(showText);
			listView.setOnTouchListener(new OnTouchListener() {
				float downY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP :
							Log.d("liu", "ACTION_UP");
							wainningHandler.sendEmptyMessageDelayed(10, 500);
							break;
						case MotionEvent.ACTION_DOWN :
							downY = event.getY();
							break;
						case MotionEvent.ACTION_MOVE :
							if (Math.abs(downY - event.getY()) > 10) {
								wainning_text.setVisibility(View.GONE);
								haveOnRefresh = false;
							} else {
								wainning_text.setVisibility(View.VISIBLE);
							}
							break;
					}
					return false;
				}
			});
		} else {
			wainning_text.setVisibility(View.GONE);
			listView.setOnTouchListener(null);
		}
	}
	/**
	 * Runs 500 ms after the finger lifts. It checks cricle, which may hold search results rather
	 * than the adapter's current data.
	 */
	Handler wainningHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!haveOnRefresh
					&& (cricle == null || cricle.size() == 0)) {
				wainning_text.setVisibility(View.VISIBLE);
			}
			if (cricle != null && cricle.size() > 0) {
				wainning_text.setVisibility(View.GONE);
			}
		};
	};


}
