/*
 * Turns the text field into a live keyword-suggestion box. Each edit is trimmed into mCurrent and,
 * unless it is blank or suppressed, sent to a remote suggestion service. A successful reply is
 * stored in a static soft-reference cache keyed by its keyword, and is shown in the drop-down only
 * if that keyword still equals mCurrent, so stale replies are dropped. Setup runs on the first
 * attach to a window and installs both the text watcher and the item-click handler. The flags
 * isShowDrop, isShowPop and isInScreen coordinate the request, the popup and attachment across
 * these callbacks.
 */
package com.norvavel.ule.lifepay.ule.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingSearchSuggesionService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.SearchSuggesion;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.adapter.SearchSuggesionAdapter;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class UleAutoMatchEditTextView extends AutoCompleteTextView {

	/**
	 * Receives the keyword of a tapped suggestion, after that keyword has been written into the
	 * field.
	 */
	public interface UleAutoMatchETEvent {
		void onClickMatchKeywordEventLister(String keyword);
	}

	private Context mContext;

	private SearchSuggesionAdapter mSearchAdapter;

	/** Suggestions already fetched, keyed by search keyword */
	private static HashMap<String, SoftReference<HashMap<String, String>>> SUGGESTIONCACHE = new HashMap<String, SoftReference<HashMap<String, String>>>();

	private AutoCompleteTextView mAutoComplete;

	private UleAutoMatchETEvent listener;

	private String clmId = "cart";

	private String mCurrent = "";

	/**
	 * Cleared for one text change after an item is picked, so the setText of the chosen keyword
	 * does not start another fetch; searchKeywords sets it back to true.
	 */
	private boolean isShowDrop = true;

	private PostLifeApplication uleappcontext;

	private int id = -1;

	private ArrayList<Entry<String, String>> mList = new ArrayList<Entry<String, String>>();

	/**
	 * True once BindData has opened the drop-down; while it is true, new results only swap the
	 * adapter. Key presses, attach, detach and a closed popup reset it.
	 */
	private boolean isShowPop = false;

	/**
	 * Tracks window attachment; replies that arrive while detached bind nothing.
	 */
	private boolean isInScreen = false;

	@SuppressLint("NewApi")
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isShowPop = false;
		isInScreen = true;
		// Setup runs only while mAutoComplete is still unset, so the anchor id must be given
		// through setDropDowAnchor before the view first reaches a window; threshold 1 asks for
		// suggestions from the first character.
		if (mAutoComplete == null) {
			mAutoComplete = this;
			mAutoComplete.setThreshold(1);
			if (id != -1) {
				mAutoComplete.setDropDownAnchor(id);
				// The anchor, the 5dp offset converted to pixels and the accept-everything
				// validator are applied only when an anchor id was given.
				mAutoComplete.setDropDownVerticalOffset(UtilTools.dip2Px(mContext, 5f));

				mAutoComplete.setValidator(new AutoCompleteTextView.Validator() {

					@Override
					public CharSequence fixText(CharSequence invalidText) {
						return null;
					}

					@Override
					public boolean isValid(CharSequence arg0) {
						return true;
					}
				});
			}
			setHanlder();
		}
	}

	public void setDropDowAnchor(int id) {
		this.id = id;
	}

	public UleAutoMatchEditTextView(Context context) {
		super(context);
		InitView();
	}

	public UleAutoMatchEditTextView(Context context, AttributeSet AttributeSet) {
		super(context, AttributeSet);
		InitView();
	}

	private void InitView() {
		mContext = this.getContext();
		uleappcontext = (PostLifeApplication) mContext.getApplicationContext();
	}

	private void setHanlder() {
		mAutoComplete.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including a programmatic setText, goes through searchKeywords.
				searchKeywords(s.toString());

			}
		});
		mAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (mSearchAdapter != null) {
					@SuppressWarnings("unchecked")
					Entry<String, String> entry = (Entry<String, String>) mSearchAdapter.getItem(arg2);
					// Clearing isShowDrop before setText makes the afterTextChanged it triggers
					// skip the fetch for the chosen keyword.
					isShowDrop = false;
					isShowPop = false;
					mAutoComplete.setText(entry.getKey());
					mAutoComplete.dismissDropDown();
					if (listener != null) {
						listener.onClickMatchKeywordEventLister(entry.getKey());
					}
				}
			}
		});
	}

	public void searchKeywords(String keywords) {
		// Relies on setup in onAttachedToWindow, since mAutoComplete is null before it.
		if (!mAutoComplete.isPopupShowing()) {
			isShowPop = false;
		}
		// Example: "  " trims to "", so mCurrent becomes empty, the adapter is emptied and no
		// request is sent; after an item pick (isShowDrop false), only mCurrent is updated.
		if ("".equals(keywords.toString().trim()) || !isShowDrop) {
			mCurrent = keywords.toString().trim();
			if (mCurrent.equals("")) {
				if (mSearchAdapter != null) {
					mSearchAdapter.clear();
				}
				isShowPop = false;
			}
		} else {
			mCurrent = keywords.toString().trim();
			getRelativeKeyword(keywords.toString().trim());
		}
		isShowDrop = true;

		// Keeps the caret at the end of the text after each edit.
		moveCursor();
	}

	public String getKeywordString() {
		String keywords = "";
		if (mAutoComplete != null) {
			keywords = mAutoComplete.getText().toString();
		}
		return keywords;
	}

	/**
	 * Returns the cached map for key, or null; an entry whose soft reference was cleared is
	 * removed so later lookups miss directly.
	 */
	private HashMap<String, String> getSearchSuggetion(String key) {
		HashMap<String, String> tempKeyword = null;
		SoftReference<HashMap<String, String>> tempSoft = SUGGESTIONCACHE.get(key);
		if (tempSoft != null) {
			tempKeyword = tempSoft.get();
			if (tempKeyword == null) {
				SUGGESTIONCACHE.remove(key);
			}
		}
		return tempKeyword;
	}

	private void getRelativeKeyword(String keywords) {
		// A new service object is made per call; its message id is "cart" followed by the
		// application's MSGID.
		AsyncShoppingSearchSuggesionService searchSuggestion = new AsyncShoppingSearchSuggesionService(
				PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, clmId + uleappcontext.MSGID,
				uleappcontext.config.marketId, uleappcontext.dev.deviceInfo.deviceinfojson(), keywords);
		searchSuggestion.setSearchSuggesionServiceLinstener(new AsyncShoppingSearchSuggesionService.SearchSuggesionServiceLinstener() {

			@Override
			public void Start(httptaskresult tr) {
			}

			@Override
			public void Success(httptaskresult tr, SearchSuggesion item) {
				// A null item or a nonzero returnCode is ignored, as are Start and Failure, so the
				// previous suggestions stay in place.
				if (item == null || item.returnCode != 0) {
					return;
				}
				SUGGESTIONCACHE.put(item.keyWords, new SoftReference<HashMap<String, String>>(item.Map));
				// only show results that still match the current input
				if (mCurrent.equals(item.keyWords)) {
					BindData(item.Map);
				}
			}

			@Override
			public void Failure(httptaskresult tr) {
			}

		});

		try {
			// Exceptions from starting the request are printed and swallowed, and that input gets
			// no suggestions.
			searchSuggestion.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mList is reused across calls, emptied first, then refilled in the map's iteration order
	 * behind a fresh adapter.
	 */
	private void BindData(HashMap<String, String> mMap) {
		Set<Entry<String, String>> mEntry = mMap.entrySet();
		Iterator<Entry<String, String>> it = mEntry.iterator();
		mList.clear();
		if (isInScreen) {
			while (it.hasNext()) {
				mList.add(it.next());
			}
			mSearchAdapter = new SearchSuggesionAdapter(mContext, 0, mList);
			mAutoComplete.setAdapter(mSearchAdapter);
			// Opens the popup only when this view has not already opened it.
			if (!isShowPop) {
				mAutoComplete.showDropDown();
				isShowPop = true;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press re-arms showDropDown for the next result.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			isShowPop = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void moveCursor() {
		if (mAutoComplete != null) {
			Editable etext = mAutoComplete.getText();
			int position = etext.length();
			// Skipped for empty text.
			if (position >= 1) {
				Selection.setSelection(etext, etext.length());
			}
		}
	}

	public void setUleAutoMatchETEvent(UleAutoMatchETEvent obj) {
		listener = obj;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing isInScreen makes later replies bind nothing.
		mList.clear();
		isShowPop = false;
		isInScreen = false;
		super.onDetachedFromWindow();
	}
}
