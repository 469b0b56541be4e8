/*
 * Shows either a coupon list or a deduction-voucher list, with an empty-state panel, inside one
 * RelativeLayout. When built with type 1 or 2, it requests "coupon" or "living" data at once and
 * hides the other list. The service callbacks show and hide a loading indicator. A "0000" reply
 * with items fills the matching adapter; every other outcome shows the empty panel. getData only
 * records the pay flag and marks the view as no longer first.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.life.service.AsyncCouponOrDeductibleInfoService;
import com.norvavel.ule.common.life.domain.CouponModle;
import com.norvavel.ule.common.ule.domain.CouponInfo;
import com.norvavel.ule.common.ule.domain.UserCouponInfoViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.adapter.CouponListAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.CouponType2ListAdapter;

import java.util.List;

/*
 * 优惠券/抵扣券列表
 */
public class CouponListItem extends RelativeLayout {
    public final static int USE_INT = 0;
    public final static int USED_INT = 1;
    public final static int EXPIRED_INT = 2;
    private int STATUS_INT = USE_INT;

    private TextView emptyTv; // 没有优惠券的提醒语

    public boolean isFirst = true;
    private Context mContext;
    private PostLifeApplication uleappcontext;
    private ListView mListview;// 优惠券列表
    private ScrollView mEmptyLayout;// 没有优惠券的提醒布局
    private CouponListener mCouponListener;
    private TextView mEmptyTv; // 没有优惠券的提醒语
    private ListView couponList;
    private ListView coupon_list_dikou;
    private CouponListAdapter couponListAdapter;
    private LinearLayout emptyInfo;
    private boolean isPay = false;
    private boolean isJump = false;
    private int mCouponType;
    private String clmId = "couponlist";
    private CouponResultError mCouponResultError;

    private final String TAG = "CouponListItem";

    /**
     * Only logs the tap.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UleLog.debug(TAG, "mOnItemClickListener");
        }
    };

    /**
     * The type must be set before initView, because initView reads it to choose the request and
     * the list: 1 for coupons, 2 for deduction vouchers.
     */
    public CouponListItem(Context context, int mCouponType) {
        super(context);
        this.mCouponType = mCouponType;
        initView(context);
    }

    /**
     * These layout constructors leave mCouponType at 0, so initView sends no request and hides
     * neither list.
     */
    public CouponListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CouponListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // The application supplies the server config, the user, the device info and the loading
        // indicator used by the request.
        uleappcontext = (PostLifeApplication) context.getApplicationContext();
        mContext = context;
        View view = inflate(mContext, R.layout.couponlistitem_layout, this);
        couponList = (ListView) view.findViewById(R.id.coupon_list);
        couponListAdapter = new CouponListAdapter(mContext);
        couponList.setAdapter(couponListAdapter);

        coupon_list_dikou = (ListView) view.findViewById(R.id.coupon_list_dikou);
        couponListAdapter2 = new CouponType2ListAdapter(mContext);
        coupon_list_dikou.setAdapter(couponListAdapter2);

        // The empty panel starts hidden and appears only through showCouponEmptyView.
        emptyInfo = (LinearLayout) view.findViewById(R.id.layout_empty);
        emptyTv = (TextView) view.findViewById(R.id.empty_info);
        emptyInfo.setVisibility(View.GONE);
        if (mCouponType == 1) {
            // 优惠券
            emptyTv.setText("您还没有优惠券");
            getCouponInfoService("coupon");
            coupon_list_dikou.setVisibility(View.GONE);
        } else if (mCouponType == 2) {
            // 抵扣券
            emptyTv.setText("您还没有抵扣券");
            getCouponInfoService("living");
            couponList.setVisibility(View.GONE);
        }
    }

    /**
     * 获取优惠券或者抵扣券信息
     */
    private void getCouponInfoService(final String couponType) {
        // Builds the request from the shared application state. The id passed is "Coupon" plus the
        // current msgid, and couponType selects which kind of voucher is returned.
        AsyncCouponOrDeductibleInfoService couponOrDeductibleInfoService = new AsyncCouponOrDeductibleInfoService(
                uleappcontext.config.SERVER_ULE,
                uleappcontext.domainAppinfo, uleappcontext.domainUser,
                uleappcontext.dev.deviceInfo,
                "Coupon" + uleappcontext.msgid, uleappcontext.config.marketId,
                uleappcontext.dev.deviceInfo.deviceinfojson(),
                uleappcontext.domainUser.userID, "0", couponType);
        couponOrDeductibleInfoService
                .setCouponOrDeductibleInfoServiceLinstener(new AsyncCouponOrDeductibleInfoService.CouponOrDeductibleInfoServiceLinstener() {

                    @Override
                    public void Start(httptaskresult HttpResult) {
                        // Start shows the loading indicator; Success, Failure and the exception
                        // path each end it.
                        uleappcontext.startLoading(mContext);
                    }

                    @Override
                    public void Success(httptaskresult HttpResult,
                                        CouponModle mCouponModle) {
                        uleappcontext.endLoading();
                        if (mCouponModle != null) {
                            // 判断返回码
                            if (mCouponModle.returnCode.equals("0000")) {
                                // 成功
                                if (mCouponModle.couponInfo == null || mCouponModle.couponInfo.size() == 0) {
                                    // 根据数据，做ui
                                    showCouponEmptyView();
                                } else {
                                    if (emptyInfo != null) {
                                        // 根据数据，做ui
                                        emptyInfo.setVisibility(View.GONE);
                                    }
                                    // "living" fills the deduction adapter and shows only its
                                    // list; any other type fills the coupon adapter.
                                    if ("living".equals(couponType)) {
                                        couponList.setVisibility(View.GONE);
                                        coupon_list_dikou.setVisibility(View.VISIBLE);
                                        // 加载数据
                                        couponListAdapter2
                                                .setDatas(mCouponModle.couponInfo);
                                        couponListAdapter2
                                                .notifyDataSetChanged();
                                    } else {
                                        couponList.setVisibility(View.VISIBLE);
                                        coupon_list_dikou.setVisibility(View.GONE);
                                        // 加载数据
                                        couponListAdapter
                                                .setDatas(mCouponModle.couponInfo);
                                        couponListAdapter
                                                .notifyDataSetChanged();
                                    }
                                }
                            } else {
                                // 根据数据，做ui
                                showCouponEmptyView();
                            }
                        }else{
                            // 根据数据，做ui
                            showCouponEmptyView();
                        }
                    }

                    @Override
                    public void Failure(httptaskresult HttpResult) {
                        uleappcontext.endLoading();
                        // 根据数据，做ui
                        showCouponEmptyView();
                    }

                });
        // An exception from getData is printed, and the view is handled as in Failure.
        try {
            couponOrDeductibleInfoService.getData();
        } catch (Exception e) {
            e.printStackTrace();
            uleappcontext.endLoading();
            // 根据数据，做ui
            showCouponEmptyView();
        }
    }

    /**
     * Assigned in initView together with the deduction list it drives.
     */
    private CouponType2ListAdapter couponListAdapter2;

    /**
     * Hides both lists. The message shown in the panel was already set in initView for the current
     * type.
     */
    private void showCouponEmptyView() {
        couponList.setVisibility(View.GONE);
        coupon_list_dikou.setVisibility(View.GONE);
        emptyInfo.setVisibility(View.VISIBLE);
    }

    /**
     * 记录支付标识，并标记已不是首次加载
     *
     * @param ordersbase 数据（未使用）
     * @param isPay      支付标识
     */
    public void getData(List<CouponInfo> ordersbase, boolean isPay) {
        this.isPay = isPay;
        isFirst = false;
    }

    /*
     * 优惠券点击事件的回调接口
     */
    public interface CouponListener {
        public void goPrdDetail(String prdId);

        public void goStoreWgt(String merchantId);

        public void sendCouponInfo2OrderConfirm(CouponInfo couponInfo);
    }

    /**
     * The callback is only stored here.
     */
    public void setCouponListener(CouponListener couponListener) {
        this.mCouponListener = couponListener;
    }

    /**
     * The error callback is only stored here.
     */
    public void setCouponResultError(CouponResultError couponResultError) {
        this.mCouponResultError = couponResultError;
    }

    /*
     * 优惠券结果出错时的回调接口
     */
    public interface CouponResultError {

        public void handlerError(UserCouponInfoViewModle mCouponinfo);
    }

}
