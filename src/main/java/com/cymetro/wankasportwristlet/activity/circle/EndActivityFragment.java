/*
 * Shows the ended activities that the hosting MovementListActivity holds, as a pull-to-refresh
 * list, and opens a conversation screen when a row is tapped. onResume copies the host's data into
 * endActivityListData through refresh and attaches a SearchView that filters that same list. While
 * a search is running, refresh ignores incoming data, and ending the search reloads the host's
 * data. Pull-down either runs a one-second delayed task or asks the host for page 1, depending on
 * noMoreData(1). Pull-up asks the host to refresh its data and then runs a delayed task that
 * redraws the list.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.cymetro.common.util.MyAsyncTask;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.adapter.HotActivityAdapter;
import com.cymetro.wankasportwristlet.entity.ActivityForCircle;
import com.cymetro.wankasportwristlet.util.NotifyFragment;
import com.cymetro.wankasportwristlet.view.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class EndActivityFragment extends Fragment implements NotifyFragment {

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	HotActivityAdapter listViewAdapter;
	/**
	 * The one list instance shared by the adapter and the SearchView, which refresh fills in
	 * place.
	 */
	private ArrayList<ActivityForCircle> endActivityListData = new ArrayList<ActivityForCircle>();
	private SearchView mSearchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {

		View view = inflater.inflate(R.layout.fragment_movement_end_list,
				container, false);

		init(view);

		// The adapter must exist before onResume runs refresh, because refresh calls setData on
		// it.
		listViewAdapter = new HotActivityAdapter(inflater, endActivityListData);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.color_touming);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list's first row is the pull-to-refresh header, so the click position is one
				// ahead of the data index.
				ActivityForCircle entity = (ActivityForCircle) listViewAdapter.getItem(position - 1);
				Intent intent = new Intent(getActivity(), ActivityConversationActivity.class);
				intent.putExtra("title", App.getInstance().getString(R.string.TITLE_ACTIVITY));
				intent.putExtra("circle", (ActivityForCircle) entity);
				getActivity().startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("liu", "EndActivityFragment");
		// The type argument is not read by this fragment's refresh; only objs[0] matters.
		refresh(0,
				((MovementListActivity) getActivity()).getEndActivitydata());

			// A new SearchView is built on every resume. Its filtered results go straight to the
			// adapter, and endActivityListData is left unchanged.
			mSearchView = SearchView.simple(getView(), endActivityListData,
					new SearchView.SimpleSearchCallback<ActivityForCircle>(null) {

						@Override
						public void changeSearch(List<ActivityForCircle> result, String key) {
							super.changeSearch(result, key);
							listViewAdapter
									.setData((ArrayList<ActivityForCircle>) result);
						}

						@Override
						public void endSearch(SearchView searchLayout) {
							super.endSearch(searchLayout);
							refresh(
									0,
									((MovementListActivity) getActivity())
											.getEndActivitydata());
						}

					});
	}

	private void init(View v) {
		pullToRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.end_refresh_list);
		listView = pullToRefreshListView.getRefreshableView();

		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// When noMoreData(1) is true, nothing is requested and the delayed
						// GetDataTask just ends the spinner. Otherwise page 1 is requested from
						// the host, and the spinner stays until refresh calls onRefreshComplete.
						if (((MovementListActivity) getActivity())
								.noMoreData(1)) {
							new GetDataTask().execute();
						} else {
							((MovementListActivity) getActivity())
									.getMovement(1);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						((MovementListActivity) getActivity()).refreshData();

						// The delayed task only redraws the adapter and stops the spinner; it does
						// not copy host data into the list.
						new GetDataTask1().execute();
					}
				});

		pullToRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

					}
				});

		registerForContextMenu(listView);
	}

	@Override
	public void refresh(int type, Object... objs) {
		// Data that arrives during a search is dropped rather than kept; endSearch fetches it
		// again from the host.
		if (mSearchView != null && mSearchView.isSearching())
			return;
		if (objs == null) {
			Log.d("liu", "Data is null");
		}
		// objs[0] is expected to be an ArrayList<ActivityForCircle>; the cast is unchecked.
		ArrayList<ActivityForCircle> data = (ArrayList<ActivityForCircle>) objs[0];
		if (endActivityListData == null) {
			Log.d("liu", "endActivityListData is null");
		}
		// Clearing and refilling in place keeps the adapter and the SearchView pointing at the
		// same instance.
		endActivityListData.clear();
		endActivityListData.addAll(data);

		listViewAdapter.setData(endActivityListData);

		pullToRefreshListView.onRefreshComplete();
	}

	/**
	 * Waits one second, then notifies the adapter and ends the pull-up spinner; the returned array
	 * is not used.
	 */
	private class GetDataTask1
			extends
				MyAsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return new String[]{" "};
		}

		@Override
		protected void onPostExecute(String[] result) {
			listViewAdapter.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private class GetDataTask extends MyAsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return new String[]{" "};
		}

		@Override
		protected void onPostExecute(String[] result) {
			pullToRefreshListView.onRefreshComplete();
			// From here on, only pulls from the end are accepted; this fragment never sets the
			// mode back to BOTH after init.
			pullToRefreshListView.setMode(Mode.PULL_FROM_END);
			listViewAdapter.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
