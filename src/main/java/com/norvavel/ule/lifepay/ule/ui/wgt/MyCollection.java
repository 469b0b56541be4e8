/*
 * Shows the user's saved goods and saved stores as two pages of a tab pager. initView inflates the
 * layout, builds both list views, registers tab-click handlers and wires the list callbacks to the
 * container for navigation and error handling. onUleEvent only raises per-list refresh flags.
 * onBringToFront reloads the flagged lists and then clears both flags. startFromAction picks the
 * opening tab from the "collectionTab" parameter and loads the goods list when that tab opens.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.component.RotateCartNumberView;
import com.norvavel.ule.lifepay.ule.ui.component.UleViewPager;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.log.UleMobileLog;

import java.util.Map;

/**
 * <p>
 * Title:我的优乐收藏
 * </p>
 */
public class MyCollection extends BaseWgt {

    /** 商品 */
    public static final int TAB_1 = 0;
    /** 店铺 */
    public static final int TAB_2 = 1;

    /** 当前Tab */
    private int tabindex = 0;
    /** 是否处于删除状态 */
    private boolean isDelStatus = false;
    /**
     * Pager holding the goods page at TAB_1 and the store page at TAB_2; it is null until initView
     * runs.
     */
    private UleViewPager mTab;
    private HeartGoods mHeartGoods;
    private FavoriteStore mFavoriteStore;

    /**
     * The next three header views exist only after setRightView has inflated the header.
     */
    private RelativeLayout cartIcon;
    private RotateCartNumberView mCartNumber_RL;
    private LinearLayout headerChatIcon;

    /**
     * Application object, read only for the user ID passed to each click log.
     */
    private PostLifeApplication uleappcontext;

    /**
     * Stale markers for each list: onUleEvent sets them and onBringToFront consumes them, so a
     * reload waits until the widget is shown again.
     */
    private boolean isGoodRefresh = false;
    private boolean isStoreRefresh = false;

    public MyCollection(Context context) {
        super(context);
    }

    public MyCollection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCollection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 开启当前Tab
     */
    public void setTab(int tab) {
        // Only records the index that onBringToFront switches on; it does not move the pager to
        // that page.
        tabindex = tab;
    }

    private final String TAG = "MyCollection";

    @Override
    protected void initView(Context context) {

        UleLog.debug(TAG, "initView");

        // Cast fails with ClassCastException if the application object is not a
        // PostLifeApplication.
        uleappcontext = (PostLifeApplication) context.getApplicationContext();
        // Attaching the layout to this widget first is what lets findViewById on the next line
        // find the pager.
        inflate(context, R.layout.mycollection_layout, this);
        mTab = (UleViewPager) findViewById(R.id.mycollection_tab);
        mHeartGoods = new HeartGoods(context);
        mFavoriteStore = new FavoriteStore(context);

        // The count matches the two pages added next, and setViewPager is called only after both
        // titles and views are in place.
        mTab.setCount(2);
        setTab(mHeartGoods, "心动商品", TAB_1);
        setTab(mFavoriteStore, "喜爱店铺", TAB_2);

        mTab.setViewPager();
        // Runs after the pager is built, because it registers listeners on tab indices that must
        // already exist.
        setHandler();
    }

    /**
     * Private overload, not the public setTab(int); it adds a titled page at the given index.
     */
    private void setTab(View view, String title_String, int tab_int) {
        mTab.addTabTitle(title_String, tab_int, view);
    }

    private void setHandler() {

        mTab.setTabTitleClickLinsteners(TAB_1, new UleViewPager.UleTabTitleClickLinstener() {

            @Override
            public boolean onClick(View v) {

                UleMobileLog.onClick(MyCollection.this.getContext(), "",
                        "收藏Tab", "商品", uleappcontext.domainUser.userID);
                tabindex = TAB_1;
                // Switching tabs always leaves delete mode, and the list is told before it
                // reloads.
                isDelStatus = false;
                mHeartGoods.setDelStatus(isDelStatus);
                // Tab clicks pass false, while the event-driven reload in onBringToFront passes
                // true.
                mHeartGoods.initData(false);
                return false;
            }

        });
        mTab.setTabTitleClickLinsteners(TAB_2, new UleViewPager.UleTabTitleClickLinstener() {

            @Override
            public boolean onClick(View v) {
                UleMobileLog.onClick(MyCollection.this.getContext(), "",
                        "收藏Tab", "店铺", uleappcontext.domainUser.userID);
                tabindex = TAB_2;
                isDelStatus = false;
                mFavoriteStore.setDelStatus(isDelStatus);
                mFavoriteStore.initData(false);
                return false;
            }
        });

        setListener();
    }

    private void setListener() {
        // 监听点击商品事件
        mHeartGoods
                .setHeartGoodsEventListener(new HeartGoods.HeartGoodsEventListener() {

                    @Override
                    public void gotoPrdInfo(String listID) {
                        // 跳转商品详细页面.
                        PostLifeApplication.ITEM_TRACK = "COLLECTION";
                        // The result is cast to the requested widget type and checked for null
                        // before it is given the item ID.
                        PrdDetail tempWgt = (PrdDetail) container
                                .switchView(PrdDetail.class);
                        if (tempWgt != null) {
                            // The "heartgoods" tag tells the detail widget where the request came
                            // from.
                            tempWgt.getdata("heartgoods", listID);
                        }
                    }

                    @Override
                    public void GoIndex() {

                        UleMobileLog.onClick(MyCollection.this.getContext(), "",
                                "收藏去购物", "", uleappcontext.domainUser.userID);

                        // 去购物
                        Action act = new Action();
                        // Going shopping raises an action event naming the target widget and
                        // activity instead of switching views directly, so the container decides
                        // how to open it.
                        act.wgtClass = Index.class.getName();
                        act.actyName = WorkingActivity.class.getName();
                        UleEventAction uleEventAction = new UleEventAction(act);
                        container.alertUleEvent(uleEventAction);

                    }

                    @Override
                    public void handlerError(ResultViewModle resultVieModle) {

                        // Load errors from the goods list go to the base class's result handling.
                        handleResult(resultVieModle);
                    }

                });

        // 监听点击店铺事件
        mFavoriteStore
                .setFavoriteStoreEventListener(new FavoriteStore.FavoriteStoreEventListener() {

                    @Override
                    public void gotoStoreInfo(String storeID) {

                        // 跳转店铺首页.
                        PostLifeApplication.ITEM_TRACK = "COLLECTION";
                        // Same navigation as the goods list, but it opens the store page tagged
                        // "favoritestore".
                        StoreWgt wgt = (StoreWgt) container
                                .switchView(StoreWgt.class);
                        wgt.getData("favoritestore", storeID);
                    }

                    @Override
                    public void GoIndex() {
                        UleLog.debug(TAG, "GoIndex");
                        UleMobileLog.onClick(MyCollection.this.getContext(), "",
                                "收藏去购物", "", uleappcontext.domainUser.userID);
                        // 去购物
                        Action act = new Action();
                        act.wgtClass = Index.class.getName();
                        act.actyName = WorkingActivity.class.getName();
                        UleEventAction uleEventAction = new UleEventAction(act);
                        container.alertUleEvent(uleEventAction);
                    }

                    @Override
                    public void handlerError(ResultViewModle resultVieModle) {

                        // Store list errors share the same base handler as goods errors.
                        handleResult(resultVieModle);
                    }

                });
    }

    @Override
    public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {
        UleLog.debug(TAG, "onUleEvent");
        // Each of the two event codes only marks its list stale (the log text names each one); any
        // other code just falls through to the base class.
        switch (event.Event) {
            case 20481:
                UleLog.debug(TAG, "UleEvent.EVENT_MYCOLLECTION_HEARGOOD");
                isGoodRefresh = true;
                break;
            case 20482:
                UleLog.debug(TAG, "UleEvent.ENENT_MYCOLLECTION_FAVORITESTORE");
                isStoreRefresh = true;
                break;
        }
        // Every event is still passed to the base class, including the two handled here.
        return super.onUleEvent(event, wgt, container);
    }

    @Override
    public void onBringToFront() {

        UleLog.debug(TAG, "onBringToFront");
        // Both cases run the same checks, so a flagged list reloads whichever tab is current; a
        // tabindex other than 0 or 1 skips reloading, but the flags are still cleared.
        switch (tabindex) {
            // 心动商品
            case TAB_1:
                if (isGoodRefresh) {
                    mHeartGoods.initData(isGoodRefresh);
                }
                if (isStoreRefresh) {
                    mFavoriteStore.initData(isStoreRefresh);
                }
                break;
            // 喜爱店铺
            case TAB_2:
                if (isGoodRefresh) {
                    mHeartGoods.initData(isGoodRefresh);
                }
                if (isStoreRefresh) {
                    mFavoriteStore.initData(isStoreRefresh);
                }
                break;
        }
        // Clearing the flags after the switch means each event causes at most one reload.
        isGoodRefresh = false;
        isStoreRefresh = false;

    }

    @Override
    public int getLifeCycle() {

        return 3;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onSentToBack() {

    }

    @Override
    public void onAddToStack() {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public int leftBackVisibility() {

        return VISIBLE;
    }

    @Override
    public View setRightView() {
        // The header is inflated with no parent, and the returned view is placed by the base
        // class.
        View tempHeader = LayoutInflater.from(getContext()).inflate(
                R.layout.prddetail_head_right, null);
        cartIcon = (RelativeLayout) tempHeader
                .findViewById(R.id.prddetail_headerCart_iv);
        headerChatIcon = (LinearLayout) tempHeader
                .findViewById(R.id.prddetail_ll_headerChat_iv);
        // Only the cart icon stays visible, because the chat entry and the cart count badge are
        // hidden.
        headerChatIcon.setVisibility(GONE);

        mCartNumber_RL = (RotateCartNumberView) tempHeader
                .findViewById(R.id.prddetail_cartNumbers_rl);
        mCartNumber_RL.setVisibility(GONE);
        cartIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UleMobileLog.onClick(MyCollection.this.getContext(), "",
                        "VI去购物车", "", uleappcontext.domainUser.userID);
                // 去购物车
                Action act = new Action();
                // The cart opens through a ShoppingActivity action, unlike "go shopping", which
                // targets WorkingActivity.
                act.wgtClass = Cart.class.getName();
                act.actyName = ShoppingActivity.class.getName();
                UleEventAction uleEventAction = new UleEventAction(act);
                container.alertUleEvent(uleEventAction);
            }
        });
        return tempHeader;
    }

    @Override
    public boolean needLogin() {

        return false;
    }

    @Override
    protected String getTitleString() {

        return getResources().getString(R.string.my_fav);
    }

    @Override
    protected boolean needTitle() {

        return true;
    }

    @Override
    protected void startFromAction(Map<String, Object> params) {

        // A non-String value throws ClassCastException, and a non-numeric string makes parseInt
        // below throw NumberFormatException.
        String tab = (String) params.get("collectionTab");
        UleLog.debug(TAG, "startFromAction" + tab);

        // Example: "1" sets tabindex to 1 and moves the pager to the store page; "0", an empty
        // value or a missing value all select TAB_1 and load the goods list directly.
        if (!TextUtils.isEmpty(tab)) {
            tabindex = Integer.parseInt(tab);

            // 心动商品
            if (tabindex == TAB_1) {
                mHeartGoods.initData(false);
            } else {
                mTab.UleCurrentItem(tabindex);
            }
        } else {
            tabindex = TAB_1;
            mHeartGoods.initData(false);
        }
    }

    @Override
    public String getPageName() {
        // Page name reported for this widget, matching the ITEM_TRACK value set before navigating
        // away.
        return "COLLECTION";
    }
}
