/*
 * Every search route ends in searchGo: a tap on a hot word, a tap on a history item, a picked
 * suggestion, the keyboard's search key and the search button. searchGo checks the keyword, logs
 * it and jumps to PrdList inside ProductActivity. initView builds a white column split between the
 * hot-word list and the history, and starts an async request that fills hotWords later. The search
 * bar itself is built when the base class asks for the title, not in initView. The history reloads
 * on onResume and onBringToFront, and the clear label wipes it from the database and from the
 * view.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingNewGetIndexService;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;
import com.norvavel.ule.common.ule.domain.Keyword;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.database.KeyWordData;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.KeywordAdapter;
import com.norvavel.ule.lifepay.ule.ui.view.KeyWordHistoryView;
import com.norvavel.ule.lifepay.ule.ui.view.UleAutoMatchEditTextView;
import com.norvavel.ule.log.UleMobileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索页：带联想词的搜索框、热门搜索词和搜索历史（可清除）；搜索在ProductActivity的PrdList里打开结果。
 */
public class KeywordWgt extends BaseWgt {

	/** 热门搜索词的栏目 */
	private static final String HOT_KEY = "search_hot_keyword";

	/**
	 * The application object, used for the market id in the hot-word request and for the
	 * empty-keyword toast.
	 */
	private PostLifeApplication uleappcontext;
	/**
	 * Set only in createSearchBar, which runs from getTitleString. It stays null until the title
	 * is built.
	 */
	private UleAutoMatchEditTextView searchText;
	private KeyWordHistoryView historyView;
	private KeywordAdapter hotAdapter;
	/**
	 * The list the hot-word adapter reads. getHotWords clears and refills this same list, then
	 * notifies the adapter, so the field must never be replaced by a new list.
	 */
	private List<Keyword> hotWords = new ArrayList<Keyword>();

	public KeywordWgt(Context context) {
		super(context);
	}

	public KeywordWgt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeywordWgt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(Context context) {
		// This cast requires the application class to be PostLifeApplication.
		uleappcontext = (PostLifeApplication) context.getApplicationContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFFFFFFF);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		layout.addView(label(R.string.search_hot_words));
		ListView hotList = new ListView(context);
		hotList.setDivider(null);
		hotAdapter = new KeywordAdapter(context, 0, hotWords);
		hotAdapter.isInVisible = false;
		hotList.setAdapter(hotAdapter);
		hotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Searches with the keyWord of the tapped entry.
				searchGo(hotAdapter.getItem(position).keyWord);
			}
		});
		// Height 0 with weight 1, matched by the history view below, splits the leftover height
		// equally between the two lists.
		layout.addView(hotList, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout historyBar = new LinearLayout(context);
		// The title takes all spare width (width 0, weight 1), which pushes the clear label to the
		// right end of the bar.
		historyBar.addView(label(R.string.search_history), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView clear = label(R.string.search_history_clear);
		clear.setId(R.id.keyword_history_clear);
		clear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clearHistory();
			}
		});
		historyBar.addView(clear);
		layout.addView(historyBar);
		historyView = new KeyWordHistoryView(context);
		historyView.setListener(new KeyWordHistoryView.ItemClickListener() {
			public void itemClick(String keyword) {
				searchGo(keyword);
			}
		});
		layout.addView(historyView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// The request starts when the view is built, and the list stays empty until it answers.
		getHotWords();
	}

	private TextView label(int text) {
		TextView view = new TextView(getContext());
		// Converts 10 dp to pixels; for example, at density 2.0 each side gets 20 px.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setTextColor(0xFF999999);
		view.setText(text);
		return view;
	}

	private void getHotWords() {
		AsyncShoppingNewGetIndexService service = new AsyncShoppingNewGetIndexService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				"search" + PostLifeApplication.MSGID, uleappcontext.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(), HOT_KEY);
		service.setNewGetIndexServiceLinstener(new AsyncShoppingNewGetIndexService.NewGetIndexServiceListener() {
			public void Success(httptaskresult result, IndexFeatureInfo info) {
				// The list is refilled only when returnCode is 0. On any other code, and on Start
				// or Failure, it keeps its old contents, which are empty at first.
				if (info.returnCode == 0) {
					hotWords.clear();
					// Each indexInfo entry becomes one Keyword built from its title, in server
					// order.
					for (int i = 0; i < info.indexInfo.size(); i++) {
						hotWords.add(new Keyword(info.indexInfo.get(i).title));
					}
					hotAdapter.notifyDataSetChanged();
				}
			}

			public void Start(httptaskresult result) {
			}

			public void Failure(httptaskresult result) {
			}
		});
		// An exception thrown at once by getData is logged and dropped, and the hot list stays as
		// it is.
		try {
			service.getData();
		} catch (Exception e) {
			UleLog.excaption(e);
		}
	}

	private void clearHistory() {
		// Opens the keyword store, deletes every entry and closes the store, in that order.
		KeyWordData data = new KeyWordData();
		data.open(getContext());
		data.deleteAll();
		data.close();
		// Dropping the adapter empties the shown history at once without reading the store again.
		historyView.getLisView().setAdapter(null);
	}

	/** Opens the results of the keyword in a PrdList, which keeps it in the history. */
	private void searchGo(String keyword) {
		// Null, empty or blank input such as "  " shows a toast and stops. A valid keyword is
		// passed on untrimmed.
		if (keyword == null || keyword.trim().length() == 0) {
			uleappcontext.openToast(getContext(), "请输入要查询的关键字");
			return;
		}
		hideSoftKeyword();
		// A static global, for example "SEARCH#milk" for the keyword milk.
		PostLifeApplication.ITEM_TRACK = "SEARCH#" + keyword;
		UleMobileLog.onClick(getContext(), keyword, "关键字搜索", "", PostLifeApplication.domainUser.userID);
		Action act = new Action();
		act.actyName = ProductActivity.class.getName();
		act.wgtClass = PrdList.class.getName();
		// An empty column id, with the keyword as the search key, starts a plain keyword search in
		// PrdList.
		act.parameters.put("searchClmid", "");
		act.parameters.put("searchKey", keyword);
		((WorkingActivity) getContext()).gotoJump(act);
	}

	private View createSearchBar() {
		View searchFrame = inflate(getContext(), R.layout.search_bar, null);
		// The bar takes the full width and the title height set by the base class.
		searchFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHight));
		searchText = (UleAutoMatchEditTextView) searchFrame.findViewById(R.id.search_bar_edit);
		// Makes the keyboard's action key send IME_ACTION_SEARCH, which the listener below
		// handles.
		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// The suggestion dropdown is anchored to the bar frame.
		searchText.setDropDowAnchor(searchFrame.getId());
		searchText.setUleAutoMatchETEvent(new UleAutoMatchEditTextView.UleAutoMatchETEvent() {
			public void onClickMatchKeywordEventLister(String keyword) {
				searchGo(keyword);
			}
		});
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true to consume the search action; any other action falls through to
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchGo(searchText.getKeywordString());
					return true;
				}
				return false;
			}
		});
		searchFrame.findViewById(R.id.search_bar_search_go).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchGo(searchText.getKeywordString());
			}
		});
		return searchFrame;
	}

	@Override
	protected String getTitleString() {
		// Used as a hook to put the search bar into the header. The empty return leaves no title
		// text, and searchText exists only after this runs.
		header.addLayer(createSearchBar());
		return "";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public int leftBackVisibility() {
		return View.VISIBLE;
	}

	@Override
	public View setRightView() {
		return null;
	}

	@Override
	public int getLifeCycle() {
		return 2;
	}

	@Override
	public boolean needLogin() {
		// Search is open without login.
		return false;
	}

	@Override
	protected void startFromAction(Map<String, Object> params) {
	}

	@Override
	public void onAddToStack() {
	}

	/** The history may have grown by the searches made since. */
	@Override
	public void onBringToFront() {
		historyView.setData();
	}

	@Override
	public void onResume() {
		// Reloads the history here too, since onResume and onBringToFront can each bring the page
		// back.
		historyView.setData();
	}

	@Override
	public void onSentToBack() {
	}

	@Override
	public void onDispose() {
	}

	@Override
	public void onDestory() {
	}

	@Override
	public String getPageName() {
		// The page name used for this screen.
		return "SEARCH";
	}
}
