/*
 * Shows the hot activities held by CircleofFriendsActivity. Pull-down reloads from page 1 and
 * pull-up asks the host for more. The host reports back through refresh: type 3 re-reads the
 * host's list, type 4 shows a search-error message over an empty list, and other types only stop
 * the spinner. When the list is empty, a warning text is shown, and a touch listener hides it
 * during a drag. Half a second after the finger lifts, wainningHandler shows it again if the list
 * is still empty and no refresh has started; haveOnRefresh links these steps.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.adapter.HotActivityAdapter;
import com.cymetro.wankasportwristlet.entity.ActivityForCircle;
import com.cymetro.wankasportwristlet.util.NotifyFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;

public class HotActivityFragment extends Fragment implements NotifyFragment {

	private PullToRefreshListView listView;
	HotActivityAdapter activityAdapter;
	private ArrayList<ActivityForCircle> hotActivitydata = new ArrayList<ActivityForCircle>();
	private TextView wainning_text;
	/**
	 * Set when a pull starts and cleared by a drag of more than 10 px over an empty list;
	 * wainningHandler shows the warning again only while this is false.
	 */
	private boolean haveOnRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_circle_for_hot_activity, container, false);

		init(view);
		wainning_text = (TextView) view
				.findViewById(R.id.none_member_warnning_tv);
		// Holds the host's own list object, so the host clearing it on pull-down also empties this
		// reference.
		hotActivitydata = getCirActivity().getHotActivitys();
		IfWainningTextShow(hotActivitydata,
				getResources().getString(R.string.warnning_none_hot_activity));
		activityAdapter = new HotActivityAdapter(inflater, hotActivitydata);
		listView.setAdapter(activityAdapter);
		return view;
	}

	private void init(View v) {
		listView = (PullToRefreshListView) v.findViewById(R.id.listView);

		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing the list and resetting the page to 1 before fetching makes pull-down
				// reload from the first page; pull-up fetches without resetting, so it continues
				// from the host's current page.
				haveOnRefresh = true;
				getCirActivity().getHotActivitys().clear();
				getCirActivity().SetPageHotActivity(1);
				getCirActivity().getHotActivity();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				haveOnRefresh = true;
				getCirActivity().getHotActivity();
			}

		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), ActivityConversationActivity.class);
				intent.putExtra("title", App.getInstance().getString(R.string.TITLE_ACTIVITY));
				// The position is decremented because the first row is the pull-to-refresh header.
				// The request is started on the Activity, so the result goes to the Activity's
				// onActivityResult with code 1008.
				intent.putExtra("circle", (Serializable) hotActivitydata.get(position - 1));
				intent.putExtra("requestCode", 1008);
				getActivity().startActivityForResult(
						intent,
						1008);
			}
		});
	}
	private CircleofFriendsActivity getCirActivity() {
		return ((CircleofFriendsActivity) getActivity());
	}

	@Override
	public void refresh(int type, Object... objects) {
		// The spinner is stopped for every type, including types this method otherwise ignores.
		listView.onRefreshComplete();
		if (type == 4) {
			IfWainningTextShow(null,
					getResources().getString(R.string.warnning_search_error));
			activityAdapter.setData(new ArrayList<ActivityForCircle>());
		} else {
			if (type == 3) {
				hotActivitydata = getCirActivity().getHotActivitys();
				IfWainningTextShow(hotActivitydata, getResources().getString(
						R.string.warnning_none_hot_activity));
				activityAdapter.setData(hotActivitydata);

			}

		}

	}

	/**
	 * For null or empty data, shows the text and adds a drag listener; otherwise hides the text
	 * and removes the listener. The listener returns false, so the list still gets the touch and
	 * can be pulled.
	 */
	private void IfWainningTextShow(ArrayList<ActivityForCircle> showData,
			String showText) {
		if (showData == null || showData.size() == 0) {
			wainning_text.setVisibility(View.VISIBLE);
			wainning_text.setText(showText);
			listView.setOnTouchListener(new OnTouchListener() {
				float downY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP :
							// The message code 10 is not checked by the handler; only the 500 ms
							// delay matters.
							wainningHandler.sendEmptyMessageDelayed(10, 500);
							break;
						case MotionEvent.ACTION_DOWN :
							downY = event.getY();
							break;
						case MotionEvent.ACTION_MOVE :
							// With a down event at y=100, a move to 112 (distance 12) hides the
							// warning, while a move to 105 keeps it visible.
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
	 * If data has arrived by the time this runs, the second check hides the warning even when the
	 * first check just showed it.
	 */
	Handler wainningHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!haveOnRefresh
					&& (hotActivitydata == null || hotActivitydata.size() == 0)) {
				wainning_text.setVisibility(View.VISIBLE);
			}
			if (hotActivitydata != null && hotActivitydata.size() > 0) {
				wainning_text.setVisibility(View.GONE);
			}
		};
	};
}
