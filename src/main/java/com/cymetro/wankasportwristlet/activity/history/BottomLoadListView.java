/*
 * A ListView that adds a footer row, showing a spinner with loading text or a no-more text, and
 * asks its LoadCallback for more data when the list is scrolled to its last row. The view is its
 * own scroll listener on the base ListView. It passes every scroll event on to any listener set
 * from outside, then checks whether to load. A load is requested only while the footer state is
 * STATE_HIDE, and requesting one moves it to STATE_LOADING. The caller must then call loadFinish
 * or loadStateReset to allow the next request, or loadNoMore to stop further requests.
 */
package com.cymetro.wankasportwristlet.activity.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;

/**
 * 底部滚动到底部加载更多的ListView
 */
public class BottomLoadListView extends ListView implements AbsListView.OnScrollListener {

	/** 底部加载状态：隐藏 */
	public static final int STATE_HIDE = 0;
	/** 底部加载状态：加载中 */
	public static final int STATE_LOADING = 1;
	/** 底部加载状态：没有更多 */
	public static final int STATE_NO_MORE = 2;

	/** 当前滚动状态 */
	private int currentScrollState;
	/** 底部加载状态：默认加载中 */
	private int currentState = STATE_LOADING;
	/** 是否到底 */
	private boolean isBotton;

	/** 底部加载布局：菊花、文字 */
	private View mFooterView;
	private ProgressBar mProgress;
	private TextView mTextView;

	/** 输出回调 */
	private LoadCallback mLoadCallback;
	/** 滚动状态改变 */
	private OnScrollListener mScrollListener;

	/**
	 * 底部滚动到底部加载更多的ListView
	 */
	public BottomLoadListView(Context context) {
		// Chains down to the three-argument constructor, so every construction path inflates and
		// attaches the footer and registers the scroll listener.
		this(context, null);
	}

	/**
	 * 底部滚动到底部加载更多的ListView
	 */
	public BottomLoadListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 底部滚动到底部加载更多的ListView
	 */
	public BottomLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The footer is added here in the constructor, so it is already in place before any
		// adapter is set on the list.
		LayoutInflater inflater = LayoutInflater.from(context);
		// 底部加载布局
		mFooterView = inflater.inflate(R.layout.history_list_footer, null);
		mProgress = (ProgressBar) mFooterView.findViewById(R.id.progress);
		mTextView = (TextView) mFooterView.findViewById(R.id.tv_loading);
		// 添加底部加载布局
		this.addFooterView(mFooterView);
		// 监听滚动状态改变
		super.setOnScrollListener(this);
	}

	/**
	 * 显示指定底部加载状态
	 * 
	 * @param state
	 *            底部加载状态，STATE_HIDE/STATE_LOADING/STATE_NO_MORE
	 */
	private void show(int state) {
		// The state is stored before the views change so that the next scrollChange sees it at
		// once; a value other than the three constants is stored but leaves the footer as it was.
		this.currentState = state;
		switch (state) {
		case STATE_HIDE:
			mFooterView.setVisibility(View.GONE);
			break;
		case STATE_LOADING:
			mFooterView.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.VISIBLE);
			mTextView.setText(getContext().getString(R.string.wanka_97));
			break;
		case STATE_NO_MORE:
			mFooterView.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mTextView.setText(getContext().getString(R.string.wanka_285));
			break;
		}
	}

	/**
	 * ListView自带方法 设置滚动状态改变监听器
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The listener is only kept, not passed to super, because this view must stay the base
		// ListView's listener; l receives events through the forwarding in onScrollStateChanged
		// and onScroll.
		this.mScrollListener = l;
	}

	/**
	 * 设置底部加载输出回调接口
	 */
	public void setLoadCallback(LoadCallback l) {
		this.mLoadCallback = l;
	}

	/**
	 * 【ListView自带方法】
	 * 滑动状态改变，记录状态并检查是否触发底部加载<br>
	 * 状态为10086时视为重置，不触发加载
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		/* 滚动状态监听器回调 */
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}

		/* 自建回调 */
		// 记录滚动状态
		this.currentScrollState = scrollState;
		// 滚动到底部，滚动状态改变<br>
		// 滚动条动画重置时，不触发加载
		scrollChange();
	}

	/**
	 * 【ListView自带方法】
	 * 滑动监听<br>
	 * 
	 * @param view
	 *            ListView
	 * @param firstVisibleItem
	 *            第一个可见cell在adapter中的编号
	 * @param visibleItemCount
	 *            可见cell个数
	 * @param totalItemCount
	 *            总cell数
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		/* 滚动监听器回调 */
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}

		/* 自建回调 */
		// 第一个可见项编号+可见项数量=总数量 -> 滚动到底部
		this.isBotton = firstVisibleItem + visibleItemCount == totalItemCount;
		// 滚动到底部，滚动状态改变<br>
		// 滚动条动画重置时，不触发加载
		scrollChange();
	}

	/**
	 * 滚动到底部，滚动状态改变<br>
	 * 滚动条动画重置时，不触发加载
	 */
	private void scrollChange() {
		// The footer is an adapter row, so it is counted in totalItemCount; for example first 5 +
		// visible 6 == total 11 means the footer row is on screen. Moving to STATE_LOADING before
		// calling back is what stops the many onScroll calls that follow from firing onBottomLoad
		// again. Because currentState starts as STATE_LOADING, nothing fires until loadFinish or
		// loadStateReset has been called once.
		if (this.isBotton && this.currentScrollState != 10086 && this.currentState == STATE_HIDE) {
				show(STATE_LOADING);
				if (mLoadCallback != null) {
					mLoadCallback.onBottomLoad();
				}
		}
	}

	/**
	 * 输出结束加载状态<br>
	 * 显示底部加载状态为：STATE_HIDE
	 */
	public void loadFinish() {
		show(STATE_HIDE);
	}

	/**
	 * 输出无更多结果<br>
	 * 显示底部加载状态为：STATE_NO_MORE
	 */
	public void loadNoMore() {
		// STATE_NO_MORE is not STATE_HIDE, so scrollChange makes no further requests until
		// loadFinish or loadStateReset sets the state back.
		show(STATE_NO_MORE);
	}
	
	/**
	 * 重置加载状态<br>
	 * 显示底部加载状态为：STATE_HIDE
	 */
	public void loadStateReset() {
		show(STATE_HIDE);
	}

	/**
	 * 输出回调
	 */
	public interface LoadCallback {
		/**
		 * 底部加载回调
		 */
		public void onBottomLoad();
	}
}
