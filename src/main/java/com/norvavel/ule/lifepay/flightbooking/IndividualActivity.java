/*
 * Lists the user's order categories and shows a badge with the count of unpaid orders on four of
 * them. Each onResume refreshes the badges: when logged in it asks the server for unpaid counts,
 * otherwise it clears them. Every row click first requires login, then opens the matching order
 * screen, either directly by intent or through an Action passed to jump. The server reply is
 * matched to badges by comparing its order type codes with entries of ORDER_TYPE.
 */
package com.norvavel.ule.lifepay.flightbooking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetUnPayOrderNumService;
import com.norvavel.ule.common.base.domain.IndexItem;
import com.norvavel.ule.common.ule.domain.GetUnPayOrderNumModle;
import com.norvavel.ule.common.ule.domain.UnPayOrderCountInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.LifeOrderListActivity;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.wgt.MobileOrderListWgt;
import com.norvavel.ule.lifepay.ule.ui.wgt.PersonalOrderList;

import java.util.List;

/**
 * 个人中心
 *
 */
public class IndividualActivity extends BaseActivity {

    ImageView defaultImgView;
    TextView noLoginView;
    TextView versionCodeView;
    TextView btnLogout;// 退出
    RelativeLayout row02;
    RelativeLayout row03;
    RelativeLayout row04;
    RelativeLayout row05;
    RelativeLayout row06;

    /** 机票 */
    private TextView rowNum02;
    /** 酒店 */
    private TextView rowNum03;
    /** 手机 */
    private TextView rowNum04;
    /** 生活服务 */
    private TextView rowNum05;


    IndexItem mUpdateInfo = null;

    String msgId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_layout);
        initUI();
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the counts are fetched again each time. initUI,
        // called in onCreate, has already bound the badge views that resetNum uses.
        super.onResume();
        if (app.islogin()) {
            // 已登录
            getUnPayOrderNum();
        } else {
            resetNum();
        }
    }

    private void initUI() {
        requestTitleBar().setTitle(R.string.my_orders);
        // Sets app before onResume reads app.islogin and before the request reads app's config and
        // user data.
        app = (PostLifeApplication) getApplication();
        row02 = (RelativeLayout) findViewById(R.id.row_02);
        row03 = (RelativeLayout) findViewById(R.id.row_03);
        row04 = (RelativeLayout) findViewById(R.id.row_04);
        row05 = (RelativeLayout) findViewById(R.id.row_05);
        row06 = (RelativeLayout) findViewById(R.id.row_06);
        rowNum02 = (TextView) findViewById(R.id.row_02_num);
        rowNum03 = (TextView) findViewById(R.id.row_03_num);
        rowNum04 = (TextView) findViewById(R.id.row_04_num);
        rowNum05 = (TextView) findViewById(R.id.row_05_num);
        // Five rows are clickable, but only rows 02 to 05 have a count view. Row06 never shows a
        // badge.
        row02.setOnClickListener(onClickListener);
        row03.setOnClickListener(onClickListener);
        row04.setOnClickListener(onClickListener);
        row05.setOnClickListener(onClickListener);
        row06.setOnClickListener(onClickListener);

    }

    /**
     * 酒店订单
     */
    private void hotelOrder() {
        Intent intent = new Intent(this, HotelOrderActivity.class);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 机票订单
     */
    private void ticketOrder() {
        Intent intent = new Intent(this, OrderListActivity.class);
        intent.putExtra("order_type", 1);
        startActivity(intent);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Login gate: when not logged in, a tap on any of the five rows calls login and
            // returns without opening any order screen.
            if (v == row02 || v == row03 || v == row04 || v == row05
                    || v == row06) {
                if (!isLogin()) {
                    login();
                    return;
                }
            }
            if (v == row02) {
                ticketOrder();
            } else if (v == row03) {
                hotelOrder();
            } else if (v == row04) {
                // 手机订单
                Action act = new Action();
                // The Action names the host activity and the widget class to show. Rows 04 and 06
                // both use ShoppingActivity and differ only in the widget.
                act.actyName = ShoppingActivity.class.getName();
                act.wgtClass = MobileOrderListWgt.class.getName();
                jump(act);
            } else if (v == row05) {
                // 生活服务
                startActivity(new Intent(IndividualActivity.this,
                        LifeOrderListActivity.class));
            } else if (v == row06) {
                // 优生活会员积分购订单
                Action action = new Action();
                action.actyName = ShoppingActivity.class.getName();
                action.wgtClass = PersonalOrderList.class.getName();
                jump(action);
            }
        }
    };

    Handler handler = new Handler();

    private String[] ORDER_TYPE = {"5001", "5002", "5003", "5004", "5005",
            "5006", "5007"};

    /**
     * Clears every badge first, so types missing from this reply do not keep stale counts, then
     * fills one badge per matching entry. Mapping: "5003" to row02, "5005" to row03, "5004" to
     * row04, "5002" to row05. "5001", "5006", "5007" and any other type are ignored. Entries with
     * an empty count are skipped, and a later entry with the same type overwrites an earlier one.
     * Example: [{5005,"2"},{5003,""}] shows "2" on row03 and leaves row02 hidden.
     */
    private void setUnPayOrderNum(List<UnPayOrderCountInfo> itemsInfos) {
        resetNum();
        if (itemsInfos != null && itemsInfos.size() > 0) {
            int size = itemsInfos.size();
            for (int i = 0; i < size; i++) {
                if (!TextUtils.isEmpty(itemsInfos.get(i).unPayOrderCount)) {
                    if (itemsInfos.get(i).orderType.equals(ORDER_TYPE[2])) {
                        rowNum02.setText(itemsInfos.get(i).unPayOrderCount);
                        rowNum02.setVisibility(View.VISIBLE);
                    } else if (itemsInfos.get(i).orderType
                            .equals(ORDER_TYPE[4])) {
                        rowNum03.setText(itemsInfos.get(i).unPayOrderCount);
                        rowNum03.setVisibility(View.VISIBLE);
                    } else if (itemsInfos.get(i).orderType
                            .equals(ORDER_TYPE[3])) {
                        rowNum04.setText(itemsInfos.get(i).unPayOrderCount);
                        rowNum04.setVisibility(View.VISIBLE);
                    } else if (itemsInfos.get(i).orderType
                            .equals(ORDER_TYPE[1])) {
                        rowNum05.setText(itemsInfos.get(i).unPayOrderCount);
                        rowNum05.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Uses GONE so hidden badges take no layout space. Called before filling, when logged out, and
     * when the server returns code 1.
     */
    private void resetNum() {
        rowNum02.setText("");
        rowNum02.setVisibility(View.GONE);

        rowNum03.setText("");
        rowNum03.setVisibility(View.GONE);

        rowNum04.setText("");
        rowNum04.setVisibility(View.GONE);

        rowNum05.setText("");
        rowNum05.setVisibility(View.GONE);
    }

    /**
     * 获取未支付个数
     */
    private void getUnPayOrderNum() {
        // Tags the request with "PERSONAL_CENTER" and the logged-in user's ID. It is reached only
        // after the login check in onResume.
        AsyncShoppingGetUnPayOrderNumService server = new AsyncShoppingGetUnPayOrderNumService(
                app.config.SERVER_ULE, app.domainAppinfo, app.domainUser,
                app.dev.deviceInfo, "PERSONAL_CENTER", app.config.marketId,
                app.dev.deviceInfo.deviceinfojson(), app.domainUser.userID, "");

        server.setOnGetUnPayOrderNumServiceListener(new AsyncShoppingGetUnPayOrderNumService.GetUnPayOrderNumServiceListener() {
            @Override
            public void Success(httptaskresult result,
                                GetUnPayOrderNumModle item) {
                // Ends the loading indicator started in Start before any branch runs, including
                // when item is null.
                app.endLoading();
                // 请求成功
                if (item != null) {
                    // Integer.valueOf("0000") is 0 and "0001" is 1, so returnCode is compared as a
                    // plain int. Code 0 fills the badges and code 1 clears them. Any other code
                    // shows the server's message and leaves the badges as they were.
                    if (item.returnCode == Integer.valueOf("0000")) {
                        // 请求成功
                        setUnPayOrderNum(item.unPayOrderCountInfos);
                    } else if (item.returnCode == Integer.valueOf("0001")) {
                        resetNum();
                    } else {
                        app.openToast(IndividualActivity.this, item.returnMessage);
                    }
                }
            }

            @Override
            public void Start(httptaskresult result) {
                app.startLoading(IndividualActivity.this);
            }

            @Override
            public void Failure(httptaskresult result) {
                // A failed request only hides the loading indicator. The badges keep whatever they
                // showed before.
                app.endLoading();
            }
        });

        try {
            server.getData();
        } catch (Exception ex) {
        }
    }

}
