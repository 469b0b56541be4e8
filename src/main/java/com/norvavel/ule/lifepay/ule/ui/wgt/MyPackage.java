/*
 * Shows one package of an order as two tabs: logistics updates at TAB_1 and the package's products
 * at TAB_2. setData must be called before any tab click or list callback, because those handlers
 * read the stored order and package. Product clicks raise a navigation event to the product detail
 * widget. The comment action builds a CommentInfo, may fill the order's star ratings from the
 * product's buyer_comment, and hands both to OrderComment. One event code makes the container
 * expire this widget.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingCommentAddForOrderService;
import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.common.ule.domain.OrderItem;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.component.PacketLogistic;
import com.norvavel.ule.lifepay.ule.ui.component.PacketPrdList;
import com.norvavel.ule.lifepay.ule.ui.component.UleViewPager;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;

import java.util.Map;

/**
 * <p>
 * Title:我的优乐订单-包裹
 * </p>
 * <p>
 * Description: 动态 和商品
 * </p>
 *
 */
public class MyPackage extends BaseWgt {

    /** 动态 */
    public static final int TAB_1 = 0;
    /** 商品 */
    public static final int TAB_2 = 1;

    /**
     * This widget reuses the collection layout, so the pager is found under the same ID.
     */
    private UleViewPager mTab;
    private PacketLogistic mLogisticInfo;
    private PacketPrdList mPacketPrdList;

    // 保存订单信息
    private String mOrderId = "";
    private String mCreateTime = "";
    private String mBigOrderAmount = "";
    private OrderItem orderItem;
    /**
     * Set by setData and read by every listener; goEtComment may also write its two quality
     * fields.
     */
    private Order order;
    /**
     * The displayed package; its prd list is indexed by the positions passed to the product
     * callbacks.
     */
    private Order.Delevery delevery;
    private PostLifeApplication mApp;
    // 订单类型
    private String orderType = "";
    /**
     * Sent as the "clmId" parameter when opening product detail.
     */
    private String clmId = "MyPackage";
    /**
     * Index of the product whose comment was last opened.
     */
    private int position;

    public MyPackage(Context context) {
        super(context);
    }

    public MyPackage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPackage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private final String TAG = "MyPackage";

    @Override
    protected void initView(Context context) {
        UleLog.debug(TAG, "initView");
        mApp = (PostLifeApplication) context.getApplicationContext();
        inflate(context, R.layout.mycollection_layout, this);
        mTab = (UleViewPager) findViewById(R.id.mycollection_tab);
        mPacketPrdList = new PacketPrdList(context);
        mLogisticInfo = new PacketLogistic(context);

        mTab.setCount(2);
        // The logistics page is at index 0 and the product page at index 1, which is what
        // gotoCurrentItem(1) in setData relies on.
        setTab(mLogisticInfo, "包裹动态", TAB_1);
        setTab(mPacketPrdList, "包裹商品", TAB_2);

        mTab.setViewPager();
        setHandler();
    }

    private void setTab(View view, String title_String, int tab_int) {
        mTab.addTabTitle(title_String, tab_int, view);
    }

    private void setHandler() {

        mTab.setTabTitleClickLinsteners(TAB_1, new UleViewPager.UleTabTitleClickLinstener() {

            @Override
            public boolean onClick(View v) {
                UleMobileLog.onClick(MyPackage.this.getContext(), "", "包裹Tab", "动态", mApp.domainUser.userID);
                // Re-clicking the logistics tab reloads it from the stored package and order ID.
                mLogisticInfo.loadData(delevery, order.esc_orderid);
                return false;
            }

        });
        mTab.setTabTitleClickLinsteners(TAB_2, new UleViewPager.UleTabTitleClickLinstener() {

            @Override
            public boolean onClick(View v) {
                UleMobileLog.onClick(MyPackage.this.getContext(), "", "包裹Tab", "商品", mApp.domainUser.userID);
                return false;
            }
        });
        // 切换到订单详情
        mLogisticInfo
                .setPacketLogisticListener(new PacketLogistic.PacketLogisticListener() {

                    @Override
                    public void goOrderDetail() {
                        // Opens the order detail widget and loads the same order object into it.
                        OrderDetail wgt = (OrderDetail) container.switchView(OrderDetail.class);
                        if (wgt != null) {
                            wgt.loadData(order);
                        }
                    }
                });
        mPacketPrdList.setPacketPrdListener(new PacketPrdList.PacketPrdListener() {

            @Override
            public void onPrdClick(int position) {
                // Products in orders whose orderType equals "2601" do not open detail pages.
                if (container != null && !"2601".equals(orderType)) {
                    // 跳转到商品详情
                    Action act = new Action();
                    act.wgtClass = PrdDetail.class.getName();
                    act.actyName = ProductActivity.class.getName();
                    act.parameters.put("clmId", clmId);
                    // The clicked position selects the listing ID from the stored package's
                    // product list.
                    act.parameters.put("listId", delevery.prd.get(position).listing_id);
                    UleEventAction uleEventAction = new UleEventAction(act);
                    container.alertUleEvent(uleEventAction);
                }
            }

            @Override
            public void goEtComment(int pos) {
                if (container != null) {
                    Order.Prd prd = delevery.prd.get(pos);
                    // Built from the order's star values as they are now, before the fallback
                    // below can fill them; the image is the first picture and the price carries a
                    // yuan sign.
                    AsyncShoppingCommentAddForOrderService.CommentInfo commentInfo = new AsyncShoppingCommentAddForOrderService.CommentInfo(
                            prd.item_id, "", "5", order.serviceQuality,
                            order.logisticsQuality, getPrdPicUrl(prd.product_pic),
                            prd.product_name, getPrdAttributes(prd.attributes), "￥" + UtilTools.formatCurrency(prd.sal_price),
                            prd.product_num);
                    position = pos;
                    // 订单评星为空时，取商品buyer_comment字段中的前两位评星
                    if (TextUtils.isEmpty(order.serviceQuality)
                            && !TextUtils.isEmpty(prd.buyer_comment)
                            && prd.buyer_comment.length() >= 2) {
                        // Example: serviceQuality empty and buyer_comment "45" give serviceQuality
                        // "4" and logisticsQuality "5"; the order object itself is changed, so
                        // later opens see these values.
                        order.serviceQuality = prd.buyer_comment.substring(0, 1);
                        order.logisticsQuality = prd.buyer_comment.substring(1, 2);
                    }

                    if (container != null) {
                        OrderComment wgt = (OrderComment) container.switchView(OrderComment.class);
                        if (wgt != null) {
                            // OrderComment receives the order ID and the possibly updated ratings
                            // together with the prepared comment info.
                            wgt.setData(order.esc_orderid, order.serviceQuality,
                                    order.logisticsQuality, commentInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * @param order      订单信息
     * @param d          包裹信息
     * @param defaultTab 默认打开的Tab. 1=商品; 3=无包裹信息时显示商品
     */
    public void setData(Order order, Order.Delevery d, int defaultTab) {
        // Keeps references to the caller's order and package rather than copies, so later changes
        // to them are visible here.
        this.order = order;
        this.delevery = d;
        mOrderId = order.esc_orderid;
        mCreateTime = order.create_time;
        mBigOrderAmount = order.order_amount;

        // 默认显示包裹的物流动态
        boolean isShowGoEtComment = false;
        // Both tabs load immediately, and the product list is told not to show its comment action.
        mLogisticInfo.loadData(delevery, order.esc_orderid);
        mPacketPrdList.setData(delevery.prd, isShowGoEtComment);

        // Example: defaultTab 1 always opens the products tab; defaultTab 3 opens it only when
        // package_id or package_status is empty; any other value leaves the logistics tab showing.
        if (defaultTab == 1) {
            mTab.gotoCurrentItem(1);
        } else if (defaultTab == 3
                && (TextUtils.isEmpty(delevery.package_id) || TextUtils.isEmpty(delevery.package_status))) {
            mTab.gotoCurrentItem(1);
        }
    }

    private String getPrdPicUrl(String product_pic) {
        if (!TextUtils.isEmpty(product_pic)) {
            // The regex matches the literal separator "|*|", so "a.jpg|*|b.jpg" yields "a.jpg"; a
            // null or empty input returns "".
            String[] prcArray = product_pic.split("[|][*][|]");
            if (prcArray != null && prcArray.length > 0) {
                return prcArray[0];
            }
        }
        return "";
    }

    private String getPrdAttributes(String attributes) {
        // The replacement is literal, so "Red|.|XL" becomes "Red    XL"; a null or empty input
        // returns "".
        return TextUtils.isEmpty(attributes) ? "" : attributes.replace("|.|", "    ");
    }

    @Override
    public int getLifeCycle() {

        return 3;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onBringToFront() {

    }

    @Override
    public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {
        switch (event.Event) {
            case 24577:
                // This event code makes the container expire this widget, and the event is still
                // passed to the base class afterwards.
                container.expireWgt(this);
                break;
        }
        return super.onUleEvent(event, wgt, container);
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
        // No right-side header view for this page.
        return null;
    }

    @Override
    public boolean needLogin() {

        return false;
    }

    @Override
    protected String getTitleString() {

        return getResources().getString(R.string.mypackage_title);
    }

    @Override
    protected boolean needTitle() {

        return true;
    }

    /**
     * Intentionally does nothing, because this widget receives its data only through setData.
     */
    @Override
    protected void startFromAction(Map<String, Object> params) {

    }

    @Override
    public String getPageName() {
        // Page name reported for this widget.
        return "MYPACKAGE";
    }
}
