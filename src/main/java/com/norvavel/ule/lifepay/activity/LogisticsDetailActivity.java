/*
 * Shows the tracking history of one parcel. onCreate reads the package number and an lgId from the
 * "PACKAGE" and "LGID" extras, finds the views, sets the title, and sends an HTTPS detail request
 * with orderFlag "true". The result listener turns the shared loading indicator on and off, and
 * then either draws the timeline or shows the empty layout. Drawing sorts the records by
 * processTime and inflates one row per record, with the newest at the top styled as the latest
 * stop.
 */
package com.norvavel.ule.lifepay.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.life.service.AnsycGetLogisticsDetailService;
import com.norvavel.ule.common.ule.domain.LogisticsViewModle;
import com.norvavel.ule.common.ule.domain.packageinfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.flightbooking.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LogisticsDetailActivity extends BaseActivity{

    /**
     * Extra keys; they match the literals read in getIntentData.
     */
    public static final String PACKAGE="PACKAGE";
    public static final String LGID="LGID";
    private String mPackage;
    private String lgId;
    private TextView mLogisticCompayTV,mLogisticPackageIDTV,mOrderNumberTV;
    private LinearLayout mPackageLayout,mCompanyLayout, mLogisticInfoLLy,mEmptyLayout;
    private LinearLayout num_container;
    /**
     * Sent as the last argument of each detail request; nothing in this class changes it.
     */
    private String orderFlag="true";
    /**
     * Row role in the timeline: start is the oldest record, end is the newest, and normal is any
     * record in between.
     */
    private enum LogisticType{
        start,end,normal;
    }

    private PacketLogisticListener listener;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packerlogistic_layout);
        getIntentData();
        initView(this);
        initTitleBar();
        // Runs after initView because the listener callbacks write into the views found there.
        getData(mPackage,lgId);
    }

    private void initTitleBar() {
        /*
        * 初始化标题栏
        * */
        requestTitleBar().setTitle("物流详情");
    }
    private void getIntentData(){
        mPackage = getIntent().getStringExtra("PACKAGE");
        lgId = getIntent().getStringExtra("LGID");
    }
    private void initView(Context mActivity) {
        mEmptyLayout = (LinearLayout)findViewById(R.id.pl_empty_layout);//空布局
        mLogisticCompayTV = (TextView) findViewById(R.id.logisticInfo_logisticCompany_TV);//快递公司
        mLogisticPackageIDTV = (TextView) findViewById(R.id.logisticInfo_logisticNumberId_TV);//运单号
        mLogisticInfoLLy=(LinearLayout)findViewById(R.id.logisticInfo_logisticDetail_lly);//物流详情父布局；
        mPackageLayout=(LinearLayout)findViewById(R.id.logisticInfo_logisticNumberId_layout);
        mCompanyLayout=(LinearLayout)findViewById(R.id.logisticInfo_logisticCompany_layout);
        num_container = (LinearLayout)findViewById(R.id.num_container);
        num_container.setVisibility(View.GONE);
        // The package number is shown at once from the extra, before the request returns.
        mLogisticPackageIDTV.setText(mPackage);
        initEmptyLayout();
    }

    private void initEmptyLayout() {
        Button goBtn=(Button)findViewById(R.id.empty_goPrd_btn);
        TextView emtpyTV = (TextView)findViewById(R.id.empty_tv);
        emtpyTV.setText("暂无物流信息~");
        // The empty layout's button is hidden but still takes up its space, since it is INVISIBLE
        // rather than GONE.
        goBtn.setVisibility(View.INVISIBLE);
    }

    /*
    * 按处理时间比较物流记录
    * */
    public class ComparatorPrd implements Comparator<Object> {
        /**
         * Orders records by processTime, earliest first, when used with Collections.sort.
         */
        @Override
        public int compare(Object o1, Object o2) {

            packageinfo.logistic s1 = (packageinfo.logistic) o1;
            packageinfo.logistic s2 = (packageinfo.logistic) o2;

            int i = 0;
            SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                long l1=sf.parse(s1.processTime).getTime();
                long l2=sf.parse(s2.processTime).getTime();
                // The times are compared as decimal strings of epoch milliseconds, which matches
                // numeric order while both have the same number of digits. For l1 = 1000 and l2 =
                // 2000 it returns -("2000" vs "1000") = -1, so the earlier record sorts first.
                // Equal times give 0 on either branch.
                if(String.valueOf(l2).compareTo(String.valueOf(l1))==0){
                    i= String.valueOf(l2).compareTo(String.valueOf(l1));
                }else{
                    i=-String.valueOf(l2).compareTo(String.valueOf(l1));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return i;
        }
    }

    /*
    *
    * 获取物流详情
    * */
    public void getData(String mPackage, String lgId) {
        AnsycGetLogisticsDetailService getLogisticsService;
        getLogisticsService = new AnsycGetLogisticsDetailService(
                PostLifeApplication.config.SERVER_ULE,
                PostLifeApplication.domainAppinfo,
                PostLifeApplication.domainUser,
                PostLifeApplication.dev.deviceInfo,
                "LogisticsStatusDetail" + PostLifeApplication.MSGID,
                PostLifeApplication.config.marketId,
                PostLifeApplication.dev.deviceInfo.deviceinfojson(), PostLifeApplication.domainUser.userID, mPackage, lgId,orderFlag);
        getLogisticsService.setHttps(true);
        getLogisticsService
                .setGetLogisticsServiceLinstener(new GetLogisticsDetailServiceLinstener());
        // An exception thrown while starting the request is only printed; neither layout is
        // switched.
        try {
            getLogisticsService.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    *
    * 拿到数据后：物流信息为空时展示空布局，不为空时绑定数据
    *
    * */
    private class GetLogisticsDetailServiceLinstener implements
            AnsycGetLogisticsDetailService.GetLogisticsDetailServiceLinstener {

        @Override
        public void Success(httptaskresult result, LogisticsViewModle viewModel) {
            app.endLoading();
            // A null view model only hides the loading indicator and leaves both layouts as they
            // were.
            if (viewModel != null) {
                // returnCode 0 without packageInfo falls through to the last branch and shows
                // returnMessage as a toast; 507 shows the empty layout without a toast.
                if (viewModel.returnCode == 0 && viewModel.packageInfo!=null) {
                    setDataToView(viewModel.packageInfo);
                } else if (viewModel.returnCode == 507) {
                    bindEmptyInfo();
                } else {
                    bindEmptyInfo();
                    app.openToast(LogisticsDetailActivity.this, viewModel.returnMessage);
                }
            }
        }
        @Override
        public void Start(httptaskresult result) {
            app.startLoading(LogisticsDetailActivity.this);
        }
        @Override
        public void Failure(httptaskresult result) {
            app.endLoading();
        }
    }

    /*
    *
    * 展示空布局
    *
    * */
    private void bindEmptyInfo() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        mLogisticInfoLLy.setVisibility(View.GONE);
    }

    /*
    *  绑定数据
    * */
    private void setDataToView(packageinfo mPackageinfo) {
        mEmptyLayout.setVisibility(View.GONE);
        mLogisticInfoLLy.setVisibility(View.VISIBLE);
        ComparatorPrd comparator = new ComparatorPrd();
        // Sorts the model's own list in place, earliest first, before getView walks it backwards.
        Collections.sort(mPackageinfo.logistics, comparator);
        getView(mPackageinfo.logistics);
        mLogisticCompayTV.setText(mPackageinfo.logisticType);
        mCompanyLayout.setVisibility(!TextUtils.isEmpty(mPackageinfo.logisticType) ? View.VISIBLE:View.GONE);
    }
      /*
         * 物流列表
         */
    private void getView(List<packageinfo.logistic> logistics) {
        // Walks from the last (newest) record to the first, so the newest row is added at the top.
        // With three records, index 2 gets end, 1 gets normal and 0 gets start. A one-item list
        // gets end because that test comes first, and an empty list adds nothing.
        for (int i = logistics.size() -1; i>=0; i--) {
            if (i == logistics.size() -1) {
                mLogisticInfoLLy.addView(getView(LogisticType.end,
                        logistics.get(i)));
            } else if (i == 0) {
                mLogisticInfoLLy.addView(getView(LogisticType.start,
                        logistics.get(i)));
            } else {
                mLogisticInfoLLy.addView(getView(LogisticType.normal,
                        logistics.get(i)));
            }
        }
    }

    /**
     * Inflates one timeline row and hides the connector toward the missing neighbour: the down
     * line for start and the up line for end. The end row also gets the last-stop icon and red
     * text.
     */
    private View getView(LogisticType logisticType,
                         packageinfo.logistic logistics) {
        View view = LayoutInflater.from(this).inflate(R.layout.logisticinfo_item, null);
        View viewUp = view.findViewById(R.id.logistic_lineUp_v);
        View viewDown = view.findViewById(R.id.logistic_lineDown_v);
        ImageView viewIcon = (ImageView) view.findViewById(R.id.logistic_itemIcon_IMG);
        TextView contentInfo = (TextView) view.findViewById(R.id.logistic_itemInfo_tv);
        TextView time = (TextView) view.findViewById(R.id.logistic_timeInfo_tv);
        String contentStr;
        // The address is added with a comma only when present: "Hub A" and "Delivered" give "Hub
        // A,Delivered"; otherwise the row shows the status alone.
        if (logistics.processAddress == null || logistics.processAddress.equals("")) {
            contentStr = logistics.packageStatus;
        } else {
            contentStr = logistics.processAddress + "," + logistics.packageStatus;
        }
        switch (logisticType) {
            case start:
                viewDown.setVisibility(View.INVISIBLE);
                contentInfo.setText(contentStr);
                time.setText(logistics.processTime);
                break;
            case normal:
                contentInfo.setText(contentStr);
                time.setText(logistics.processTime);
                break;

            case end:
                viewUp.setVisibility(View.INVISIBLE);
                viewIcon.setImageResource(R.drawable.logistic_losgiticlast);
                contentInfo.setTextColor(getResources().getColor(R.color.address_red));
                time.setTextColor(getResources().getColor(R.color.address_red));
                contentInfo.setText(contentStr);
                time.setText(logistics.processTime);
                break;

            default:
                break;
        }
        return view;
    }

    //创建接口，通知新的订单详情界面
    public interface PacketLogisticListener{
        void goOrderDetail();
    }
    /**
     * Replaces any listener stored earlier.
     */
    public void setPacketLogisticListener(PacketLogisticListener packetLogisticListener){
        listener=packetLogisticListener;
    }
}
