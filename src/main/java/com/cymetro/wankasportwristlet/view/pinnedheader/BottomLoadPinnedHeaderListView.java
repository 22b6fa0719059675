/*
 * A pinned-header list that adds a footer and, when scrolled to its last item, shows a loading
 * footer and asks a LoadCallback for more data. It installs its own scroll listener on the
 * superclass and forwards each event to the one passed to setOnScrollListener, which is only
 * stored. The footer state blocks repeat requests: a load fires only from STATE_HIDE. The caller
 * returns to that state with loadFinish() or loadStateReset(), or stops further loads with
 * loadNoMore().
 */
package com.cymetro.wankasportwristlet.view.pinnedheader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;

public class BottomLoadPinnedHeaderListView extends PinnedHeaderListView {
	private View mFooterView;

	private ProgressBar mProgress;
	private TextView mTextView;

	private boolean isBotton;

	private LoadCallback mLoadCallback;

	private int currentScrollState;

	private OnScrollListener mScrollListener;

	public static final int STATE_HIDE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_NO_MORE = 2;

	public enum LoadMode {
		BOTTOM_LOAD, NONE
	}

	private LoadMode mLoadMode = LoadMode.BOTTOM_LOAD;

	/**
	 * Starts as STATE_LOADING without calling show(), so no bottom load fires until loadFinish()
	 * or loadStateReset() sets STATE_HIDE.
	 */
	private int currentState = STATE_LOADING;

	public LoadMode getLoadMode() {
		return mLoadMode;
	}

	public void setLoadMode(LoadMode loadMode) {
		this.mLoadMode = loadMode;
		// Only NONE acts on the footer, removing it from the list.
		if (loadMode == LoadMode.NONE && mFooterView != null)
			this.removeFooterView(mFooterView);
	}

	public BottomLoadPinnedHeaderListView(Context context) {
		super(context);
		init(context);
	}

	public BottomLoadPinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BottomLoadPinnedHeaderListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		mFooterView = mInflater.inflate(R.layout.history_list_footer, null);
		mProgress = (ProgressBar) mFooterView.findViewById(R.id.progress);
		mTextView = (TextView) mFooterView.findViewById(R.id.tv_loading);
		addFooterView(mFooterView);

		// super is called because the override below only stores the listener; this inner listener
		// stays installed and forwards to it.
		super.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mScrollListener != null)
					mScrollListener.onScrollStateChanged(view, scrollState);
				currentScrollState = scrollState;
				scrollChange();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mScrollListener != null)
					mScrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				// The list is at the bottom when the last visible position is the last item, e.g.
				// 10 + 5 == 15; the count includes the footer.
				isBotton = firstVisibleItem + visibleItemCount == totalItemCount;
				scrollChange();

			}
		});
	}

	private void show(int s) {
		currentState = s;
		switch (s) {
		case STATE_LOADING:
			mFooterView.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.VISIBLE);
			mTextView.setText(App.getInstance().getString(
					R.string.pulldown_header_jiaZaiZhong));
			break;
		case STATE_NO_MORE:
			mFooterView.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mTextView.setText(App.getInstance().getString(R.string.wanka_285));
			break;
		case STATE_HIDE:
			mFooterView.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setLoadCallback(LoadCallback l) {
		this.mLoadCallback = l;
	}

	private void scrollChange() {
		if (mLoadMode == LoadMode.BOTTOM_LOAD) {
			if (isBotton && currentScrollState != 10086) {
				// Switching to STATE_LOADING before the callback makes later scroll events skip
				// this branch until the caller resets the state.
				if (currentState == STATE_HIDE) {
					show(STATE_LOADING);
					if (mLoadCallback != null) {
						mLoadCallback.onBottomLoad();
					}
				}
			}
		}
	}

	/**
	 * 加载完成
	 */
	public void loadFinish() {
		show(STATE_HIDE);
	}

	/**
	 * 没有更多
	 */
	public void loadNoMore() {
		show(STATE_NO_MORE);
	}

	/**
	 * 重置状态
	 */
	public void loadStateReset() {
		show(STATE_HIDE);
	}

	public interface LoadCallback {

		public void onBottomLoad();
	}
}
