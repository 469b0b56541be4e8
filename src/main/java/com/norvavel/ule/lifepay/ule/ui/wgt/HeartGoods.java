/*
 * Shows the user's favourite goods in a pull-to-refresh grid, loads them page by page from the
 * favourite query service and removes single entries through the delete-favourite service.
 * initView inflates the layout and wires the handlers. initData, pull-down refresh, successful
 * deletion and NextPage all lead to getData, whose Success callback either shows the empty
 * ScrollView or hands the model to binddata. binddata either appends to the current adapter or
 * rebuilds it with a fresh Page that the adapter later passes back to NextPage. The fields page,
 * adapter and item carry state between these callbacks, and navigation and errors go out through
 * the optional HeartGoodsEventListener.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingDelFavoriteService;
import com.norvavel.ule.api.ule.service.AsyncShoppingFavoriteQueryService;
import com.norvavel.ule.common.ule.domain.FavoriteItem;
import com.norvavel.ule.common.ule.domain.FavoriteQueryModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.HeartGoodsDialog;
import com.norvavel.ule.lifepay.ule.ui.adapter.HeartGoodsAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.adapter.onNextPagerListener;
import com.norvavel.ule.lifepay.ule.ui.component.PullToRefreshView;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.text.SimpleDateFormat;

/**
 * 
 * 功能描述：心动商品
 * 
 * 
 */

public class HeartGoods extends RelativeLayout implements onNextPagerListener
{

	/**
	 * Obtained in initView by casting the application context; it supplies the loading indicator,
	 * toasts and the session id for every request.
	 */
	private PostLifeApplication uleappcontext;
	private Context mContext;

	public final String DES = "HeartGoods";
	public final int ID = 901037;
	private PullToRefreshView mPullToRefreshView;
	private GridView listView;
	private Button goIndex;

	/**
	 * Host callbacks: a model whose return code is not zero, opening a product by its list id, and
	 * the empty-state button.
	 */
	public interface HeartGoodsEventListener
	{
		void handlerError(ResultViewModle returntb);

		void gotoPrdInfo(String iId);

		void GoIndex();
	}

	public int Status = 1;
	/**
	 * Current paging state: replaced by binddata on every full load and by NextPage with the page
	 * the adapter hands back.
	 */
	private Page page = null;
	/**
	 * Last favourite picked by a tap, a long press or the dialog's delete action; delData reads
	 * its listId and itemId, so it must be set first.
	 */
	private FavoriteItem item = null;
	private HeartGoodsAdapter adapter = null;
	private boolean isDelStatus = false;
	/**
	 * Stays true until binddata runs its rebuild branch, so initData(false) fetches only until the
	 * first such bind.
	 */
	private boolean isFirstLoad = true;

	private HeartGoodsEventListener listener;

	public void setHeartGoodsEventListener(HeartGoodsEventListener eventListener)
	{
		this.listener = eventListener;
	}

	public HeartGoods(Context context)
	{
		super(context);
		initView(context);
	}

	public HeartGoods(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public HeartGoods(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context)
	{
		uleappcontext = (PostLifeApplication) context.getApplicationContext();

		mContext = context;
		// Clears any existing children so that inflating heartgoods_layout into this view leaves a
		// single copy of the layout.
		this.removeAllViews();
		this.inflate(context, R.layout.heartgoods_layout, this);
		mPullToRefreshView = (PullToRefreshView) this
				.findViewById(R.id.heartgoods_pulltorefresh);

		listView = (GridView) findViewById(R.id.heartgoods_list);

		layout = (ScrollView) this.findViewById(R.id.heartgoods_empty_layout);
		goIndex = (Button) this.findViewById(R.id.mycollection_empty_button);
		// Runs last because it dereferences the pull-to-refresh view, the grid and the button
		// found above.
		setHandler();
	}

	/**
	 * Empty or error state view, shown in place of the pull-to-refresh view when a query returns a
	 * non-zero code.
	 */
	private ScrollView layout;

	/**
	 * Reloads from a new Page when asked to or before the first bind; for example initData(false)
	 * after a successful bind does nothing. Clearing adapter makes taps ignored until the data
	 * arrives.
	 */
	public void initData(boolean isChangeData)
	{
		if (isChangeData || isFirstLoad)
		{
			page = new Page();
			adapter = null;
			getData(page, false, false);
		}
	}

	/**
	 * Redraws only on a real change, and only when there is an adapter to redraw.
	 */
	public void setDelStatus(boolean setDelStatus)
	{
		// 编辑状态变化的处理
		if (setDelStatus != isDelStatus)
		{
			isDelStatus = setDelStatus;
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void binddata(FavoriteQueryModle modle, boolean nextpage)
	{
		UleLog.debug(DES, "binddata");
		listView.setVisibility(View.VISIBLE);

		// 加载更多时追加数据，否则重建适配器
		if (nextpage && adapter != null)
		{
			UleLog.debug(DES, "binddata adapter != null");
			// Append branch: the page object stays the one NextPage advanced; only its total is
			// refreshed from the reply.
			page.total = Integer.parseInt(modle.totalCount);
			adapter.setData(modle.favoriteInfo);
		} else
		{
			isFirstLoad = false;
			// Full-load branch: whatever Page the request used is replaced, and the adapter
			// receives this new Page so later NextPage calls start from it.
			page = new Page();
			page.total = Integer.parseInt(modle.totalCount);
			UleLog.debug(DES, "binddata adapter == null");
			adapter = new HeartGoodsAdapter(getContext(),
					modle.favoriteInfo, R.layout.list_heartgoods_item);
			adapter.setOnNextPageListener(HeartGoods.this, page);
			listView.setAdapter(adapter);
		}

	}

	private void setHandler()
	{
		// 下拉刷新
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
				{

					@Override
					public void onHeaderRefresh(PullToRefreshView view)
					{
						// A local Page is enough for the request, because binddata's rebuild
						// branch creates the Page the adapter keeps.
						Page page = new Page();
						getData(page, true, false);
					}
				});

		listView.setOnItemClickListener(mOnItemClickListener);

		listView.setOnItemLongClickListener(mOnItemLongClickListener);

		goIndex.setOnClickListener(mOnClickListener);
	}

	/**
	 * Prefixed to MSGID in both request types.
	 */
	private String clmId = "heartgoods";

	/**
	 * mPage supplies the start and end of the requested range; isRefresh decides whether the pull
	 * header is closed, and nextpage decides whether binddata appends and whether a failure rolls
	 * the page back.
	 */
	private void getData(Page mPage, final boolean isRefresh,
			final boolean nextpage)
	{
		AsyncShoppingFavoriteQueryService service = new AsyncShoppingFavoriteQueryService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				clmId + PostLifeApplication.MSGID,
				PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.domainUser.userID,
				uleappcontext.getSessionID() , mPage.start, mPage.end);
		service.setFavoriteQueryServiceLinstener(new AsyncShoppingFavoriteQueryService.FavoriteQueryServiceLinstener()
		{

			@Override
			public void Start(httptaskresult arg0)
			{
				uleappcontext.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult arg0)
			{
				uleappcontext.openToast(getContext(),
						getResources().getString(R.string.net_error));
				uleappcontext.endLoading();
				if (isRefresh)
				{
					referenceComplete(-1);
				}
				if (nextpage)
				{
					// Undoes the advance made in NextPage, so the next scroll asks for the same
					// page again.
					mPage.decrease();
				}

			}

			@Override
			public void Success(httptaskresult arg0, FavoriteQueryModle item)
			{
				uleappcontext.endLoading();
				// With no model, only the loading indicator and the refresh header are finished;
				// the grid and empty view keep their state.
				if (item == null)
				{
					if (isRefresh)
					{
						referenceComplete(-1);
					}
				} else if (item.returnCode == Integer.valueOf("0000"))
				{
					if (isRefresh)
					{
						referenceComplete(0);
					}
					mPullToRefreshView.setVisibility(View.VISIBLE);
					layout.setVisibility(View.GONE);
					UleLog.debug(DES, "心动商品总数：" + item.totalCount);
					UleLog.debug(DES, "心动商品总数：" + item.favoriteInfo.size());
					binddata(item, nextpage);
				} else
				{
					// Any other code goes to the listener, and the empty view replaces the grid.
					if (listener != null)
					{
						listener.handlerError(item);
					}
					mPullToRefreshView.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
					if (isRefresh)
					{
						referenceComplete(-1);
					}
				}

			}

		});
		// An exception from starting the request is only logged; no callback reports it.
		try
		{
			service.getData();
		} catch (Exception e)
		{
			UleLog.excaption(e);
		}
	}

	private OnClickListener mOnClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			if (listener != null)
			{
				listener.GoIndex();
			}
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// Taps are ignored while there is no listener or no adapter.
			if (listener != null && adapter != null
					&& position <= adapter.getCount())
			{
				item = adapter.getItem(position);
				listener.gotoPrdInfo(item.listId + "");
			}
		}
	};

	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id)
		{

			// Returning true consumes the long press, so no item click follows after the dialog
			// opens.
			if (adapter != null && position <= adapter.getCount())
			{

				item = adapter.getItem(position);

				final HeartGoodsDialog dialog = new HeartGoodsDialog(mContext, item);
				dialog.setHeartGoodsDialogLisenter(new HeartGoodsDialog.HeartGoodsDialogLisenter()
				{

					@Override
					public void HeartGoodsDetail(String listId)
					{
						dialog.dismiss();
						if (HeartGoods.this.listener != null)
						{
							HeartGoods.this.listener.gotoPrdInfo(listId);
						}
					}

					@Override
					public void HeartGoodsDelete(FavoriteItem gooditem)
					{
						dialog.dismiss();
						// The dialog's item replaces the field so that delData deletes exactly
						// that entry.
						HeartGoods.this.item = gooditem;
						delData();
					}
				});
				dialog.show();

				return true;
			}
			return false;
		}
	};

	/**
	 * Depends on item having been set; it sends the item's listId and itemId with the session id.
	 */
	public void delData()
	{
		AsyncShoppingDelFavoriteService service = new AsyncShoppingDelFavoriteService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				clmId + PostLifeApplication.MSGID,
				PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.domainUser.userID,
				String.valueOf(item.listId), String.valueOf(item.itemId),
				uleappcontext.getSessionID());
		service.setDelFavoriteServiceLinstener(new AsyncShoppingDelFavoriteService.DelFavoriteServiceLinstener()
		{

			@Override
			public void Start(httptaskresult arg0)
			{
				uleappcontext.startLoading(getContext());
			}

			@Override
			public void Success(httptaskresult arg0, ResultViewModle item)
			{
				uleappcontext.endLoading();
				// On success deleteSuccess reloads the list; otherwise the listener is told and
				// the server's returnMessage is shown as a toast.
				if (item.returnCode == Integer.valueOf("0000"))
				{
					deleteSuccess();
				}
				else
				{
					if (listener != null)
					{
						listener.handlerError(item);
					}
					uleappcontext.openToast(getContext(), item.returnMessage);
				}
			}

			@Override
			public void Failure(httptaskresult arg0)
			{
				uleappcontext.openToast(getContext(),
						getResources().getString(R.string.net_error));
				uleappcontext.endLoading();
			}

		});
		try
		{
			service.getData();
		} catch (Exception e)
		{
			UleLog.excaption(e);
		}
		
	}

	private void deleteSuccess()
	{
		uleappcontext.openToast(getContext(), "删除成功!");
		// A fresh Page with nextpage false makes binddata rebuild the adapter, so the deleted
		// entry disappears from the grid.
		Page page = new Page();
		getData(page, false, false);
	}

	/**
	 * Labels the pull header with the update prefix plus the current time as yyyy-MM-dd HH:mm; 0
	 * shows a success toast, a negative count shows a failure toast, and a positive count shows
	 * none.
	 */
	@SuppressLint("SimpleDateFormat")
	public void referenceComplete(int new_count)
	{
		String now = UtilTools.getCurrentTime(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm"));

		String updatePrefix = getResources().getString(
				R.string.pull_to_refresh_last_update);

		mPullToRefreshView.onHeaderRefreshComplete(updatePrefix + now);
		if (new_count == 0)
		{
			uleappcontext.openToast(getContext(), "刷新成功");
		} else if (new_count < 0)
		{
			uleappcontext.openToast(getContext(), "刷新失败，请再试一次~");
		}
	}

	/**
	 * Called by the adapter with its Page: while PageIndex is below the truncated PageCount, the
	 * page is advanced, its position is shown as a toast and it is fetched in append mode; for
	 * example, with index 3 and count 3 no request is sent.
	 */
	@Override
	public void NextPage(Page tempPage)
	{
		page = tempPage;
		if (page.PageIndex < (int) page.PageCount())
		{
			page.increase();
			uleappcontext.openToast(getContext(), page.PageIndex + "/"
					+ page.PageCount());
			getData(page, false, true);
		} else
		{
			uleappcontext.openToast(getContext(), "没有更多数据");
		}

	}
}
