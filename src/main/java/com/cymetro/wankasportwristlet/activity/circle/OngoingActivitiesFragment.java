/*
 * Shows a combined list of ongoing and not-yet-started activities inside a MovementListActivity,
 * with pulls in both directions, search and tap-to-open. The fragment owns one list,
 * ongoingActivitiesListData, which the adapter and the search view both use; refresh() clears it
 * and refills it from the collections it is given. onResume reloads the data from the host and
 * builds the search view, and leaving search reloads it again. Pull-down either asks the host for
 * more or, when the host reports no more data, just closes the spinner after a delay. Pull-up asks
 * the host to refresh and also closes the spinner after a delay.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cymetro.common.util.MyAsyncTask;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.adapter.HotActivityAdapter;
import com.cymetro.wankasportwristlet.entity.ActivityForCircle;
import com.cymetro.wankasportwristlet.util.NotifyFragment;
import com.cymetro.wankasportwristlet.view.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 正在举行话动的碎片
 * 
 * 
 */
public class OngoingActivitiesFragment extends Fragment implements NotifyFragment{
	private ListView listView;
	private SearchView mSearchView;
	private PullToRefreshListView pullToRefreshListView;
	HotActivityAdapter listViewAdapter;
	private ArrayList<ActivityForCircle> ongoingActivitiesListData;
	private boolean havenewFriend = true;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// The list is created before the adapter, so the adapter and all later refresh() calls
		// work on this one instance.
		ongoingActivitiesListData = new ArrayList<ActivityForCircle>();
		final View view = inflater.inflate(
				R.layout.fragment_movement_ongoing_list, container, false);
		init(view);
		listViewAdapter = new HotActivityAdapter(inflater,ongoingActivitiesListData);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.color_touming);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(listViewAdapter);
		return view;
	}

	private void init(View v) {
		pullToRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.ongoing_refreshi_listview);
		listView = pullToRefreshListView.getRefreshableView();
		// BOTH lets either pull start; GetDataTask later narrows this to PULL_FROM_END.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						
						// Uses the same position - 1 offset, so row position 1 opens adapter item
						// 0; the entity and a fixed title go to the conversation screen.
						ActivityForCircle entity = (ActivityForCircle) listViewAdapter.getItem(position-1);

						Intent intent = new Intent(getActivity(), ActivityConversationActivity.class);
						intent.putExtra("title",
								App.getInstance().getString(R.string.TITLE_ACTIVITY));
						intent.putExtra("circle", entity);
						getActivity().startActivity(intent);
					}
				});
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {

						Log.d("liu", "11112222222222222222222222");
						// When the host reports no more data for 0, no request is made and
						// GetDataTask only closes the spinner; otherwise the host fetches more
						// with getMovement(0).
						if (getMovementActivity().noMoreData(0)) {
							new GetDataTask().execute();
						} else {
							getMovementActivity().getMovement(0);
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						Log.d("liu", "111111111111111111111111");
						getMovementActivity().refreshData();
						// The host refresh is requested first, and GetDataTask1 then closes the
						// spinner after its delay whatever the host does.
						new GetDataTask1().execute();
					}
				});

		registerForContextMenu(listView);
	}

	private class GetDataTask extends MyAsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return new String[] { " " };
		}

		@Override
		protected void onPostExecute(String[] result) {
			pullToRefreshListView.onRefreshComplete();
			// After the host reports no more data, switching to PULL_FROM_END stops further
			// pull-downs; nothing in this fragment sets the mode back to BOTH.
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			listViewAdapter.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	private class GetDataTask1 extends MyAsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return new String[] { " " };
		}

		@Override
		protected void onPostExecute(String[] result) {
			listViewAdapter.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("liu", "OngoingActivitiesFragment");
		// This first refresh runs before mSearchView exists on the first resume; the null check in
		// refresh() lets it through.
		refresh(1,
				getMovementActivity().getOngoingActivitydata(),
				getMovementActivity().getNotStartActivitydata());
		
		// The search view is built again on each resume over the same list instance that refresh()
		// fills.
		mSearchView = SearchView.simple(getView(), ongoingActivitiesListData, 
				new SearchView.SimpleSearchCallback<ActivityForCircle>(null) {

			@Override
			public void changeSearch(List<ActivityForCircle> result, String key) {
				super.changeSearch(result, key);
				// The raw cast lets the List result reach setData, which takes an ArrayList.
				listViewAdapter.setData((ArrayList)result);
			}

			@Override
			public void endSearch(SearchView searchLayout) {
				super.endSearch(searchLayout);
				refresh(1,
						getMovementActivity().getOngoingActivitydata(),
						getMovementActivity().getNotStartActivitydata());
			}
			
			
		});
		
	}
	
	/**
	 * Ends the pull spinner on any message it receives.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pullToRefreshListView.onRefreshComplete();
		}
	};

	private MovementListActivity getMovementActivity() {
		return ((MovementListActivity) getActivity());
	}
	
	@Override
	public void refresh(int type, Object... objects) {
		// mSearchView is null until the first onResume builds it, so refresh() also works before
		// any search exists.
		if (mSearchView != null) {
			if (mSearchView.isSearching()) {
				return;
			}
		}
		// The collections are joined in the order given. Example: 3 ongoing and 2 not-started
		// items give 5 rows with the ongoing ones first; a null collection is skipped, and passing
		// none leaves the list empty.
		ongoingActivitiesListData.clear();
		for (Object obj : objects) {
			if (obj == null) {
				continue;
			}
			ongoingActivitiesListData.addAll((Collection<? extends ActivityForCircle>) obj);
		}
		listViewAdapter.setData(ongoingActivitiesListData);
		pullToRefreshListView.onRefreshComplete();
	}
}
