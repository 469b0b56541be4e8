/*
 * Shows a paged grid of friend-pay products with pull-to-refresh and load-more on scroll.
 * startFromAction loads the current page, a header pull resets the page and reloads it, and
 * onScroll advances the page near the bottom of the grid. All three paths end in getListData,
 * whose callbacks replace the adapter's data (on refresh) or append to it, or else show an error.
 * They share the fields page, isLoadingData and loadMoreFailed with onScroll, which is how a
 * request that is still in flight blocks further ones and how a failed load-more retries the same
 * page. Tapping a product opens PrdDetail, and the empty-state button sends an action to open
 * Index.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ScrollView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingListingIndexGetService;
import com.norvavel.ule.common.ule.domain.ListingIndexViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.FriendPayItemAdpater;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.component.PullToRefreshView;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class FriendsPaidItem extends BaseWgt implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private GridView  gridView;
    private Page page;
    private boolean isLoadingData = false;
    // Set when a non-refresh load failed, so the next scroll asks for the same page again.
    private boolean loadMoreFailed = false;
    private FriendPayItemAdpater adapter;
    private PullToRefreshView mPullToRefreshView;
    private ScrollView emptyLayout;
    private Button goIndex;
    private PostLifeApplication app;

    public FriendsPaidItem(Context context) {
        super(context);
    }

    public FriendsPaidItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FriendsPaidItem(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Creates the page on first use. A refresh resets it before loading, so pull-to-refresh always
     * fetches from the start, while a non-refresh call fetches whatever page is currently set.
     */
    public void getData(boolean isFresh) {
        if (page == null) {
            page = new Page();
        }
        if (isFresh) {
            page.reset();
        }
        getListData(page, isFresh);
    }

    private void getListData(Page mPage, boolean isRefresh) {

        // The start is sent one lower than page.start, so a start of 1 goes out as "0", followed
        // by the page size.
        AsyncShoppingListingIndexGetService service = new AsyncShoppingListingIndexGetService(app.config.SERVER_ULE,
                app.domainAppinfo, app.domainUser, app.dev.deviceInfo, "", app.config.marketId, "",app.config.INVITE_FRIEND_PRODLIST,
                "1", "" + (mPage.start - 1), "" + mPage.PageSize);
        service.setListingIndexGetServiceLinstener(new AsyncShoppingListingIndexGetService.ListingIndexGetServiceLinstener() {

            @Override
            public void Success(httptaskresult result, ListingIndexViewModle item) {
                app.endLoading();
                // A null model is handled like a network failure. loadMoreFailed is set only for
                // load-more requests, so only those are retried by scrolling.
                if (item == null) {
                    app.openToast(getContext(), getContext().getString(R.string.net_error));
                    isLoadingData = false;
                    loadMoreFailed = !isRefresh;
                    mPullToRefreshView.setVisibility(View.GONE);
                    if (isRefresh) {
                        referenceComplete(-1);
                    }
                    // The empty view appears only when the failed request was for the first page;
                    // a failed later page leaves it hidden.
                    if (page.start == 1) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else if (item.returnCode == Integer.valueOf("0000") && item.listingIndexInfos.size() >= 0) {
                    if (isRefresh) {
                        referenceComplete(0);
                    }
                    page.total = item.total;
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    setData(item.listingIndexInfos, isRefresh);
                    isLoadingData = false;
                    loadMoreFailed = false;

                } else {
                    app.openToast(getContext(), item.returnMessage);
                    isLoadingData = false;
                    loadMoreFailed = !isRefresh;
                    emptyLayout.setVisibility(View.VISIBLE);
                    mPullToRefreshView.setVisibility(View.GONE);
                    if (isRefresh) {
                        referenceComplete(-1);
                    }
                }
            }

            @Override
            public void Start(httptaskresult result) {
                app.startLoading(getContext());
            }

            // A transport failure only clears the flags and ends the refresh header; the grid and
            // the empty view are left as they were.
            @Override
            public void Failure(httptaskresult result) {
                app.endLoading();
                app.openToast(getContext(), getContext().getString(R.string.net_error));
                isLoadingData = false;
                loadMoreFailed = !isRefresh;
                if (isRefresh) {
                    referenceComplete(-1);
                }
            }
        });
        // keeps onScroll from requesting further pages while this one is loading
        isLoadingData = true;
        // If issuing the request throws, the busy flag is cleared so scrolling can trigger a new
        // attempt.
        try {
            service.getData();
        } catch (Exception e) {
            isLoadingData = false;
            e.printStackTrace();
        }
    }

    /**
     * Replaces the adapter's items on refresh and appends them otherwise. The adapter is recreated
     * only if it is missing.
     */
    private void setData(List<ListingIndexViewModle.ListingIndexItem> datas, boolean isReFresh) {
        if (adapter == null) {
            adapter = new FriendPayItemAdpater(getContext());
            gridView.setAdapter(adapter);
        }
        if (isReFresh) {
            adapter.setDatas(datas);
        } else {
            adapter.addDatas(datas);
        }
    }

    @Override
    protected void initView(Context context) {
        app = (PostLifeApplication) context.getApplicationContext();
        inflate(context, R.layout.wgt_friend_pay_item, this);
        page = new Page();
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.friend_pay_pulltorefresh);

        gridView = (GridView) findViewById(R.id.friend_pay_item_gv);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setOnScrollListener(this);
        adapter = new FriendPayItemAdpater(getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        emptyLayout = (ScrollView) findViewById(R.id.friend_pay_empty_layout);
        goIndex = (Button) findViewById(R.id.mycollection_empty_button);
        // Asks the container to open the Index widget in WorkingActivity. Nothing happens if the
        // widget is not attached to a container.
        goIndex.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (container != null) {
                    Action act = new Action();
                    act.wgtClass = Index.class.getName();
                    act.actyName = WorkingActivity.class.getName();
                    UleEventAction uleEventAction = new UleEventAction(act);
                    container.alertUleEvent(uleEventAction);
                }
            }
        });

        // 下拉刷新
        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                getData(true);
            }
        });
    }

    /**
     * Ends the header refresh with a "last update" label stamped with the current time. A count of
     * 0 shows a success toast, a negative count a failure toast, and a positive count no toast.
     */
    @SuppressLint("SimpleDateFormat")
    public void referenceComplete(int new_count) {
        String now = UtilTools.getCurrentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        String updatePrefix = getResources().getString(R.string.pull_to_refresh_last_update);
        mPullToRefreshView.onHeaderRefreshComplete(updatePrefix + now);
        if (new_count == 0) {
            app.openToast(getContext(), getResources().getString(R.string.refresh_success));
        } else if (new_count < 0) {
            app.openToast(getContext(), getResources().getString(R.string.refresh_failed));
        }
    }

    @Override
    public void onBringToFront() {

    }

    @Override
    public void onSentToBack() {

    }

    @Override
    public void onAddToStack() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onDispose() {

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
        return false;
    }

    @Override
    protected String getTitleString() {
        return getResources().getString(R.string.special_title);
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected void startFromAction(Map<String, Object> params) {
        // Loads without resetting the page, so the page starts from its initial state created in
        // initView.
        getData(false);
        changeTitleText(getResources().getString(R.string.friend_pay_area));
    }

    @Override public String getPageName() {
        return "FRIENDSPAYLIST";
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires only when the grid overflows the screen and at most three items remain below the
        // visible ones; with 20 items, 6 visible and the first at 11, 20-6-11=3 triggers a load.
        if (totalItemCount > visibleItemCount && totalItemCount - visibleItemCount - firstVisibleItem <= 3) {
            if (!isLoadingData && (loadMoreFailed || page.PageIndex < page.PageCount())) {
                // After a failed load-more the page is not advanced, so the same page is requested
                // again.
                if (!loadMoreFailed) {
                    page.increase();
                }
                getData(false);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the product from the grid's adapter and opens PrdDetail for its listingId; nothing
        // happens if the item or the widget lookup is null.
        ListingIndexViewModle.ListingIndexItem product = (ListingIndexViewModle.ListingIndexItem) parent.getAdapter().getItem(position);
        if (product != null) {
            PrdDetail prdDetail = (PrdDetail) container.switchView(PrdDetail.class.getName());
            if (prdDetail != null) {
                prdDetail.getdata("", String.valueOf(product.listingId), true);
            }
        }

    }
}
