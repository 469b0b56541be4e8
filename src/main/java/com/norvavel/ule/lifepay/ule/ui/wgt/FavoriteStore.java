/*
 * Custom view that lists the signed-in user's favourite stores in a pull-to-refresh list, with an
 * empty-state layout for when there are none. getData sends a paged query to the store-favourite
 * query service. Its callback either hands the items to binddata or shows the empty layout and
 * passes the result to the listener. The adapter calls NextPage to fetch further pages, and a
 * header pull fetches again from a new Page. A long press opens a dialog that either opens the
 * store or deletes it; delData sends the removal and, on success, reloads the list from a new
 * Page.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingStoreFavoriteDelService;
import com.norvavel.ule.api.ule.service.AsyncShoppingStoreFavoriteQueryService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.ule.domain.StoreFavoriteViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.HeartGoodsDialog;
import com.norvavel.ule.lifepay.ule.ui.adapter.FavoriteStoreAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.adapter.onNextPagerListener;
import com.norvavel.ule.lifepay.ule.ui.component.PullToRefreshView;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.text.SimpleDateFormat;

public class FavoriteStore extends RelativeLayout implements onNextPagerListener {
    public static final String DES = "FavoriteStore";
    public static final int ID = 901037;
    private PullToRefreshView mPullToRefreshView;
    private ListView listView;
    private ScrollView layout;
    private Button goIndex;
    /**
     * Paging state shared with the adapter through setOnNextPageListener; binddata replaces it on
     * every full bind and NextPage replaces it with the instance the adapter passes back.
     */
    private Page page = null;
    private Context mContext;
    /**
     * Store last picked by click, long press or the delete dialog; delData reads its storeId, so
     * it must be set before delData runs.
     */
    private StoreFavoriteViewModle.FavoriteStoreItem item = null;
    private FavoriteStoreAdapter adapter = null;
    /**
     * Kept here as well as in the adapter so that each new adapter built by binddata starts in the
     * current delete mode.
     */
    private boolean isDelStatus = false;
    /**
     * Cleared only by a full bind in binddata, so initData(false) keeps reloading until one query
     * has returned items.
     */
    private boolean isFirstLoad = true;
    private PostLifeApplication uleappcontext;
    private String clmId = "favoritestore";
    private final String TAG = FavoriteStore.DES;
    private FavoriteStoreEventListener listener;

    public interface FavoriteStoreEventListener {
        void gotoStoreInfo(String sid);

        void GoIndex();

        void handlerError(ResultViewModle result);
    }

    public void setFavoriteStoreEventListener(FavoriteStoreEventListener eventListener) {
        this.listener = eventListener;
    }

    public FavoriteStore(Context context) {
        super(context);
        initView(context);
    }

    public FavoriteStore(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FavoriteStore(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The lookups need the inflated layout, and setHandler must come after them because it
     * attaches listeners to those fields.
     */
    private void initView(Context context) {
        uleappcontext = (PostLifeApplication) context.getApplicationContext();
        mContext = context;
        removeAllViews();
        inflate(context, R.layout.favoritestore_layout, this);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.favoritestore_pulltorefresh);
        listView = (ListView) findViewById(R.id.favoritestore_list);
        layout = (ScrollView) findViewById(R.id.favoritestore_empty_layout);
        goIndex = (Button) findViewById(R.id.mycollection_empty_button);
        setHandler();
    }

    /**
     * Loads nothing when isChangeData is false and a list was already bound; otherwise it drops
     * the adapter and queries from a fresh Page as a full (not next-page) load.
     */
    public void initData(boolean isChangeData) {
        if (isChangeData || isFirstLoad) {
            page = new Page();
            adapter = null;
            getData(page, false, false);
        }
    }

    /**
     * Acts only on a real change; with no adapter yet, the flag is applied when binddata creates
     * one.
     */
    public void setDelStatus(boolean status) {
        if (status != isDelStatus) {
            isDelStatus = status;
            if (adapter != null) {
                adapter.setDelStatus(isDelStatus);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs only for a non-empty, successful result. The next-page branch needs an existing
     * adapter, otherwise the batch is bound as a full load. The full-load branch discards the Page
     * used for the query and starts a new one, so paging restarts. totalCount goes through
     * Integer.parseInt, so a non-numeric value throws NumberFormatException.
     */
    private void binddata(StoreFavoriteViewModle _viewModle,
                          boolean isNextPage) {
        listView.setVisibility(View.VISIBLE);
        if (isNextPage && adapter != null) {
            page.total = Integer.parseInt(_viewModle.totalCount);
            adapter.setData(_viewModle.favoriteInfo);
        } else {
            isFirstLoad = false;
            page = new Page();
            page.total = Integer.parseInt(_viewModle.totalCount);
            adapter = new FavoriteStoreAdapter(this.getContext(),
                    _viewModle.favoriteInfo, R.layout.list_favoritestore_item);
            adapter.setOnNextPageListener(this, page);
            adapter.setDelStatus(isDelStatus);
            listView.setAdapter(adapter);
        }
    }

    /**
     * A header pull queries with a fresh Page and isRefresh true, so referenceComplete later stops
     * the refresh indicator and shows the outcome toast.
     */
    private void setHandler() {
        mPullToRefreshView
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(PullToRefreshView view) {
                        Page mPage = new Page();
                        getData(mPage, true, false);
                    }
                });
        listView.setOnItemClickListener(mOnItemClickListener);
        listView.setOnItemLongClickListener(mOnItemLongClickListener);
        goIndex.setOnClickListener(mOnClickListener);
    }

    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                       int pos, long id) {
            // Returning true consumes the long press, so the item-click listener does not also
            // fire for it.
            if (adapter != null && pos <= adapter.getCount()) {
                item = adapter.getItem(pos);
                final HeartGoodsDialog dialog = new HeartGoodsDialog(mContext, item);
                dialog.setHeartStoresDialogLisenter(new HeartGoodsDialog.HeartStoresDialogLisenter() {
                    // Opens the store held in item and ignores the id the dialog passes in.
                    public void HeartStoresDetail(String _id) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.gotoStoreInfo((String.valueOf(item.storeId)));
                        }
                    }

                    // Uses the store the dialog reports, so item is replaced before delData reads
                    // its storeId.
                    public void HeartStoresDelete(StoreFavoriteViewModle.FavoriteStoreItem _mHeartStores)
                    {
                        dialog.dismiss();
                        item = _mHeartStores;
                        delData();
                    }
                });
                dialog.show();
                return true;
            }
            return false;
        }
    };


    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                UleLog.debug(TAG, "mOnClickListener");
                listener.GoIndex();
            }
        }
    };
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                long id) {
            // Nothing happens until a listener is registered and an adapter has been bound.
            if (listener != null && adapter != null && pos <= adapter.getCount()) {
                item = adapter.getItem(pos);
                listener.gotoStoreInfo((String.valueOf(item.storeId)));
            }
        }
    };

    /**
     * Builds the query from the application's shared config, user, device and session values. The
     * start and end indexes come from mPage. isRefresh controls only the referenceComplete
     * feedback; nextpage is forwarded to binddata to choose between adding to the list and
     * rebinding it.
     */
    private void getData(Page mPage, final boolean isRefresh,
                         final boolean nextpage) {
        String service = PostLifeApplication.config.SERVER_ULE;
        AppInfo appinfo = PostLifeApplication.domainAppinfo;
        UserInfo mInfo = PostLifeApplication.domainUser;
        ulifeandroiddevice dev = PostLifeApplication.dev.deviceInfo;
        String msgid = clmId + PostLifeApplication.MSGID;
        String marketId = uleappcontext.config.marketId;
        String deviceinfo = uleappcontext.dev.deviceInfo.deviceinfojson();
        String userId = uleappcontext.domainUser.userID;
        String sessionID = uleappcontext.getSessionID();
        int startIndex = mPage.start;
        int endIndex = mPage.end;
        AsyncShoppingStoreFavoriteQueryService asyncService = new AsyncShoppingStoreFavoriteQueryService(
                service, appinfo, mInfo, dev, msgid, marketId, deviceinfo,
                userId, sessionID, startIndex, endIndex);
        asyncService
                .setStoreFavoriteQueryServiceLinstener(new AsyncShoppingStoreFavoriteQueryService.StoreFavoriteQueryServiceLinstener() {
                    @Override
                    public void Success(httptaskresult result,
                                        StoreFavoriteViewModle model) {
                        // Paired with startLoading in Start, so both the success and failure paths
                        // close the loading indicator.
                        uleappcontext.endLoading();
                        // A null model changes no views; only a header refresh reports it as a
                        // failure.
                        if (model == null) {
                            if(isRefresh){
                                referenceComplete(-1);
                            }
                        } else {
                            // Integer.valueOf("0000") is 0, so success means returnCode 0 and at
                            // least one item. A page fetched by NextPage that comes back empty
                            // also takes the else branch, which hides the list and shows the empty
                            // layout.
                            if (model.returnCode == Integer.valueOf("0000")
                                    && model.favoriteInfo != null
                                    && model.favoriteInfo.size() > 0) {
                                if (isRefresh) {
                                    referenceComplete(0);
                                }
                                mPullToRefreshView.setVisibility(View.VISIBLE);
                                layout.setVisibility(View.GONE);
                                binddata(model, nextpage);
                            } else {
                                // The result goes to the listener before the views switch to the
                                // empty layout.
                                if(listener != null){
                                    listener.handlerError(model);
                                }
                                mPullToRefreshView.setVisibility(View.GONE);
                                layout.setVisibility(View.VISIBLE);
                                if(isRefresh){
                                    referenceComplete(-1);
                                }
                            }
                        }
                    }

                    @Override
                    public void Start(httptaskresult result) {
                        uleappcontext.startLoading(getContext());
                    }

                    @Override
                    public void Failure(httptaskresult result) {
                        uleappcontext.endLoading();
                        // A network failure leaves the current list and its visibility unchanged,
                        // apart from the toast and the refresh feedback.
                        uleappcontext.openToast(getContext(),
                                getResources().getString(R.string.net_error));
                        if(isRefresh){
                            referenceComplete(-1);
                        }
                    }
                });

        // Exceptions thrown while starting the request are only logged; the views are not touched
        // here.
        try {
            asyncService.getData();
        } catch (Exception e) {
            UleLog.excaption(e);
        }
    }

    /**
     * Public, but it relies on item having been set, typically by the long-press dialog; storeId
     * is its only request-specific argument.
     */
    public void delData() {
        String service = PostLifeApplication.config.SERVER_ULE;
        AppInfo appinfo = PostLifeApplication.domainAppinfo;
        UserInfo mInfo = PostLifeApplication.domainUser;
        ulifeandroiddevice dev = PostLifeApplication.dev.deviceInfo;
        String msgid = clmId + PostLifeApplication.MSGID;
        String marketId = uleappcontext.config.marketId;
        String deviceInfo = uleappcontext.dev.deviceInfo.deviceinfojson();
        String userId = uleappcontext.domainUser.userID;
        String sessionID = uleappcontext.getSessionID();
        String storeId = String.valueOf(item.storeId);
        AsyncShoppingStoreFavoriteDelService asyncService = new AsyncShoppingStoreFavoriteDelService(
                service, appinfo, mInfo, dev, msgid, marketId, deviceInfo,
                userId, sessionID, storeId);
        asyncService
                .setStoreFavoriteDelServiceLinstener(new AsyncShoppingStoreFavoriteDelService.StoreFavoriteDelServiceLinstener() {
                    @Override
                    public void Success(httptaskresult result,
                                        ResultViewModle model) {
                        uleappcontext.endLoading();
                        // Code 0 (from "0000") reloads the list; any other code goes to the
                        // listener and shows the server's returnMessage as a toast.
                        if (model.returnCode == Integer.valueOf("0000")) {
                            deleteSuccess();
                        } else {
                            if (listener != null) {
                                listener.handlerError(model);
                            }
                            uleappcontext.openToast(getContext(),
                                    model.returnMessage);
                        }
                    }

                    @Override
                    public void Start(httptaskresult result) {
                        uleappcontext.startLoading(getContext());
                    }

                    @Override
                    public void Failure(httptaskresult result) {
                        // The list keeps showing the store, because only a successful deletion
                        // reloads.
                        uleappcontext.openToast(getContext(),
                                getResources().getString(R.string.net_error));
                        uleappcontext.endLoading();
                    }
                });
        try {
            asyncService.getData();
        } catch (Exception e) {
            UleLog.excaption(e);
        }
    }

    /**
     * Reloads with a fresh Page as a full, non-refresh query, so the rebuilt adapter drops the
     * deleted store and no refresh toast appears.
     */
    private void deleteSuccess() {
        uleappcontext.openToast(getContext(), "删除成功!");
        Page mPage = new Page();
        getData(mPage, false, false);
    }

    /**
     * Always stops the header refresh and labels it with the current time in "yyyy-MM-dd HH:mm". A
     * new_count of 0 shows the success toast and a negative one the failure toast; a positive
     * count shows no toast. getData passes only 0 or -1.
     */
    @SuppressLint("SimpleDateFormat")
    public void referenceComplete(int new_count) {
        String UPDATE_TIMESTMP = UtilTools.getCurrentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        String pull_to_refresh_last_update = getResources().getString(
                R.string.pull_to_refresh_last_update);
        mPullToRefreshView.onHeaderRefreshComplete(pull_to_refresh_last_update
                + UPDATE_TIMESTMP);
        if(new_count == 0){
            uleappcontext.openToast(this.getContext(), "刷新成功");
        }else if(new_count < 0){
            uleappcontext.openToast(this.getContext(), "刷新失败，请再试一次~");
        }
    }

    /**
     * Called by the adapter with the shared Page. For example, with PageIndex 1 and PageCount()
     * giving 3, it increases the page, shows a toast such as "2/3" built from the updated values,
     * and queries with nextpage true so binddata adds to the current adapter. Once PageIndex
     * reaches the truncated PageCount(), it only shows the no-more-data toast.
     */
    @Override
    public void NextPage(Page mPage) {
        page = mPage;
        if (page.PageIndex < (int) page.PageCount()) {
            page.increase();
            uleappcontext.openToast(this.getContext(), page.PageIndex + "/"
                    + page.PageCount());
            getData(page, false, true);
        } else {
            uleappcontext.openToast(this.getContext(), "没有更多数据");
        }
    }
}
