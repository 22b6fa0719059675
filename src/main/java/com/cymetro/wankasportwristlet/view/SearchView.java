/*
 * A search bar whose edit field, once focused, opens the keyboard, shrinks to make room for a
 * cancel button and filters a caller-supplied list of Searchable items on each text change,
 * reporting matches through a SearchCallback. Losing focus, through cancel or otherwise, clears
 * the text, hides the keyboard, restores the original widths and ends the search. Those widths are
 * captured once, on the first global layout, so start and end depend on that pass having run.
 * simple() finds the view by R.id.search_view and sets its data and callback in one call.
 */
package com.cymetro.wankasportwristlet.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.FindView;

import java.util.ArrayList;
import java.util.List;

public class SearchView extends FrameLayout implements View.OnClickListener,
		View.OnFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener,
		TextWatcher {
	private RelativeLayout mSearchEtLayout;
	private Button mCancel;
	private EditText mEditText;

	private InputMethodManager mInputMethodManager;

	/**是否adapter在搜索 */
	private boolean isSearching = false;
	
	/**过滤前的源数据 */
	private List<? extends Searchable> data = new ArrayList<>();
	
	/**
	 * Raw-typed so any SearchCallback can be stored; search() hands it a List<Searchable>.
	 */
	private SearchCallback mCallback;

	public SearchView(Context context) {
		this(context, null);
	}

	public SearchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.search_bar, this);

		mSearchEtLayout = (RelativeLayout) FindView.byId(this, R.id.search_et_layout);
		mEditText = (EditText) FindView.byId(this, R.id.search_context_edt);
		mCancel = (Button) FindView.byId(this, R.id.search_cancel);

		mSearchEtLayout.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mEditText.setOnFocusChangeListener(this);
		mEditText.setOnEditorActionListener(this);
		mEditText.addTextChangedListener(this);

		mInputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Registered so the cancel button's width and the original widths are recorded after the
		// first layout; onGlobalLayout then unregisters it.
		getViewTreeObserver().addOnGlobalLayoutListener(this);

		// The default id lets simple() find the view by R.id.search_view.
		if(getId()==NO_ID){
			setId(R.id.search_view);
		}
	}

	public void setSearchHint(String str){
		
	}
	/** 搜索框的文字 */
	public String getText(){
		// Trimmed, so "  abc " returns "abc"; search() by contrast reads the untrimmed text.
		return mEditText.getText() == null ? "":mEditText.getText().toString().trim();
	}

	/**
	 * Anything other than an Activity or View, null included, throws; if no view has
	 * R.id.search_view the result is null and nothing is set.
	 */
	public static <T extends Searchable> SearchView simple(final Object activityOrView, 
			final List<T> list,final SearchCallback<T> callback){
		SearchView searchView = null;
		if(activityOrView instanceof Activity){
			searchView = (SearchView) FindView.byId((Activity)activityOrView, R.id.search_view);
		}else if(activityOrView instanceof View){
			searchView = (SearchView) FindView.byId((View)activityOrView, R.id.search_view);
		}else{
			throw new RuntimeException("activityOrView 必须是Activity或View"+activityOrView);
		}
		
		if(searchView!=null){
			searchView.setSearchData(list);
			searchView.setSearchCallback(callback);
		}
		return searchView;
	}
	
	
	/**
	 * 是否包含key
	 * @param key
	 * @param strArray
	 * @return
	 */
	public static boolean containString(final String key,final String ... strArray){
		// Null and empty entries are skipped; an empty key matches any non-empty entry, and no
		// entries gives false.
		for (String s : strArray) {
			if(!TextUtils.isEmpty(s)){
				if(s.contains(key)){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_et_layout:
			// Focusing the field triggers onFocusChange(true); cancel only clears focus and leaves
			// the teardown to onFocusChange(false).
			mEditText.requestFocus();
			break;
		case R.id.search_cancel:
			mEditText.clearFocus();
			break;
		}
	}


	public void cancel() {
		// Takes effect only while the field has focus, since clearing focus on an unfocused field
		// fires no focus change.
		onClick(mCancel);
	}

	public boolean isSearching() {
		return isSearching;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// 把键盘打开
			mInputMethodManager.showSoftInput(mEditText, 0);
			// isSearching is set only when a callback exists, so without one typing never filters.
			if(mCallback != null){
				isSearching = true;
				mCallback.startSearch(this);
			}
			// Widths change at once; start(true) would animate them over 500 ms.
			start(false);
		} else {
			// Clearing the text while isSearching is still true makes afterTextChanged run
			// search(""), so changeSearch arrives before endSearch.
			mEditText.setText("");
			// 把键盘关闭
			mInputMethodManager.hideSoftInputFromWindow(
					mEditText.getWindowToken(), 0);
			if(mCallback != null){
				isSearching = false;
				mCallback.endSearch(this);
			}
			end(false);
		}
	}

	/** OnFocusChange， 失去焦点时恢复原宽度 */
	private void end(boolean useAnimation) {
		// Restores the widths saved in onGlobalLayout; before that pass they are still 0.
		if (useAnimation) {
			ObjectAnimator.ofInt(mEditText, "Width", widthEditText).setDuration(500).start();
			ObjectAnimator.ofInt(new ViewWrapper(mSearchEtLayout), "Width",
					widthSearchEtLayout).setDuration(500).start();
		} else {
			mEditText.setWidth(widthEditText);
			new ViewWrapper(mSearchEtLayout).setWidth(widthSearchEtLayout);
		}
	}

	/** OnFocusChange， 获得焦点时为取消按钮让出宽度 */
	private void start(boolean useAnimation) {
		// The target is the box's current width minus the cancel button's measured width, e.g. 600
		// minus 120 gives 480 pixels for both the field and the box.
		if (useAnimation) {
			ObjectAnimator.ofInt(mEditText, "Width",
					mSearchEtLayout.getWidth() - widthCancel).setDuration(500)
					.start();
			ObjectAnimator.ofInt(new ViewWrapper(mSearchEtLayout), "Width",
					mSearchEtLayout.getWidth() - widthCancel).setDuration(500)
					.start();
		} else {
			mEditText.setWidth(mSearchEtLayout.getWidth() - widthCancel);
			new ViewWrapper(mSearchEtLayout).setWidth(mSearchEtLayout
					.getWidth() - widthCancel);
		}
	}

	private int widthCancel, widthEditText, widthSearchEtLayout;

	@Override
	public void onGlobalLayout() {
		// measure(0, 0) gives the button its natural width even before it has been laid out.
		mCancel.measure(0, 0);
		widthCancel = mCancel.getMeasuredWidth();

		widthEditText = mEditText.getWidth();
		widthSearchEtLayout = mSearchEtLayout.getWidth();

		// One-shot: later layout changes do not refresh the saved widths.
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;
		// Only the keyboard's search action is consumed; doSearch gets the untrimmed text and
		// focus stays, so filtering continues.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (mCallback != null) {
				mCallback.doSearch(mEditText.getText().toString());
			}
			// 把键盘关闭
			mInputMethodManager.hideSoftInputFromWindow(
					mEditText.getWindowToken(), 0);
			ret = true;
		}
		return ret;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Filters only between startSearch and endSearch.
		if (mCallback != null && isSearching()) {
			final String key = s.toString();
			search(key); 
		}
	}

	/**
	 * key输入动态搜索
	 */
	public void search(String key) {
		// A null key means the field's current text. Each call scans the whole source list and
		// passes the matches, in source order, to changeSearch, so mCallback must be set first.
		if (key == null) {
			key = mEditText.getText().toString();
		}
		final List<Searchable> temp = new ArrayList<>();
		for (Searchable search : data) {
			if (search.isContainKey(key)) {
				temp.add(search);
			}
		}
		mCallback.changeSearch(temp, key);
	}

	public void setSearchCallback(SearchCallback c) {
		mCallback = c;
	}

	public void setSearchData(List<? extends Searchable> data) {
		// A null list is ignored and the previous one kept; the list is stored by reference, so
		// later changes to it show up in the next search.
		if (data != null) {
			this.data = data;
		}
	}
	
	
	/*** search interface*******************************/
	public static interface SearchCallback<T extends Searchable> {
		/** 点击了搜索，第三方键盘的搜索 */
		void doSearch(String key);
		/** 点击了搜索，改变了数据 */
		void changeSearch(List<T> result, String key);
		/** SearchView被取消 */
		public void endSearch(SearchView searchLayout);
		/** SearchView被激活 */
		public void startSearch(SearchView searchLayout);
	}

	public static interface Searchable {
		/** 是否包含key的字符串 */
		boolean isContainKey(String key);
	}

	/*** simple search call back */
	public static class SimpleSearchCallback<T extends Searchable> implements
			SearchCallback<T> {
		private final SearchCallback<T> mCallback;

		/**
		 * Each method forwards to the wrapped callback only when it is non-null, so wrapping null
		 * makes every call a no-op and subclasses can override only the methods they need.
		 */
		public SimpleSearchCallback(SearchCallback<T> c) {
			this.mCallback = c;
		}

		@Override
		public void doSearch(String key) {
			if (mCallback != null) {
				mCallback.doSearch(key);
			}
		}

		@Override
		public void changeSearch(List<T> result, String key) {
			if (mCallback != null) {
				mCallback.changeSearch(result,key);
			}
		}
		@Override
		public void endSearch(SearchView searchLayout) {
			if (mCallback != null) {
				mCallback.endSearch(searchLayout);
			}
		}

		@Override
		public void startSearch(SearchView searchLayout) {
			if (mCallback != null) {
				mCallback.startSearch(searchLayout);
			}
		}
	}
	
}
