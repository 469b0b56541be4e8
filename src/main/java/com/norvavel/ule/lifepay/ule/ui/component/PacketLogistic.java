/*
 * Shows tracking for one order package: a header with the order number, package id and carrier
 * above a timeline of tracking events, or an empty notice when nothing is available. loadData
 * chooses between the empty notice and a network fetch. getData runs the fetch and brackets it
 * with the application's loading indicator. Its success callback either renders the sorted events
 * or falls back to the empty notice. The isFirstLoad flag stops later calls from fetching or
 * adding rows again. A registered PacketLogisticListener receives taps on the order-detail row.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetLogisticsService;
import com.norvavel.ule.common.ule.domain.LogisticsViewModle;
import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.common.ule.domain.packageinfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 
* <p>Title: PacketLogistic</p>
* <p>Description: 商品包裹物流</p>
 */
public class PacketLogistic extends RelativeLayout{
	public static final String DES = "LogisticInfo";
	private Context mContext;
	private PostLifeApplication mApp;
	private LinearLayout mLogisticInfoLLy;
	private LinearLayout mEmptyLayout;
	private LinearLayout mPackageLayout;
	private LinearLayout mCompanyLayout;
	/**
	 * The listener is read when a tap happens, so it can be set at any time after construction.
	 */
	private PacketLogisticListener listener;
	/**
	 * Is cleared when the empty notice is chosen up front or when events are rendered. A request
	 * failure, a null result or a non-zero return code leaves it true, so loadData can try again.
	 */
	private boolean isFirstLoad = true;
	private TextView mLogisticCompayTV;
	private TextView mLogisticPackageIDTV;
	private TextView mOrderNumberTV;
	private LinearLayout goOrderDetail;
	public PacketLogistic(Context context) {
		super(context);
		initView(context);
	}
	private void initView(Context context) {
		// Uses the view's own context; the context parameter is not read.
		mContext = getContext();
		// Passing this as the root attaches the inflated children directly to this view, so the
		// findViewById calls below find them.
		inflate(mContext, R.layout.packerlogistic_layout, this);
		mApp = (PostLifeApplication)mContext.getApplicationContext();
		mEmptyLayout = (LinearLayout) findViewById(R.id.pl_empty_layout);
		mLogisticCompayTV = (TextView) findViewById(R.id.logisticInfo_logisticCompany_TV);
		mLogisticPackageIDTV = (TextView) findViewById(R.id.logisticInfo_logisticNumberId_TV);
		mLogisticInfoLLy = (LinearLayout) findViewById(R.id.logisticInfo_logisticDetail_lly);
		goOrderDetail = (LinearLayout) findViewById(R.id.goOrderDetail);
		mPackageLayout = (LinearLayout) findViewById(R.id.logisticInfo_logisticNumberId_layout);
		mCompanyLayout = (LinearLayout) findViewById(R.id.logisticInfo_logisticCompany_layout);
		mOrderNumberTV = (TextView) findViewById(R.id.logisticinfo_orderNumber_tv);
		initEmptyLayout();
		goOrderDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(listener != null)
				{
					listener.goOrderDetail();
				}
			}
		});
	}
	private void initEmptyLayout()
	{
		Button goBtn = (Button)findViewById(R.id.empty_goPrd_btn);
		TextView mPromptInfo = (TextView)findViewById(R.id.empty_tv);
		mPromptInfo.setText("暂无物流信息~");
		// The empty layout's button is hidden with INVISIBLE, so it still takes up its space.
		goBtn.setVisibility(View.INVISIBLE);
	}
	public void loadData(Order.Delevery order,String esc_orderid)
	{
		if(isFirstLoad)
		{
			mOrderNumberTV.setText(esc_orderid);
			// A fetch is made only when both the package id and the package status are non-empty.
			// Otherwise the empty notice replaces the timeline and the header rows, and the flag
			// is cleared at once.
			if((!TextUtils.isEmpty(order.package_id))&&(!TextUtils.isEmpty(order.package_status)))
			{
				getData(order.package_id);
				mLogisticPackageIDTV.setText(order.package_id);
				// package_id is known to be non-empty here, so the package row is shown.
				mPackageLayout.setVisibility(!TextUtils.isEmpty(order.package_id)?
						View.VISIBLE:View.GONE);
			}
			else
			{
				mEmptyLayout.setVisibility(View.VISIBLE);
				mLogisticInfoLLy.setVisibility(View.GONE);
				mPackageLayout.setVisibility(View.GONE);
				mCompanyLayout.setVisibility(View.GONE);
				isFirstLoad = false;
			}
		}
	}
		
	
	/**
	 * 获取物流信息
	 * @param mPackage
	 */
	public void getData(final String mPackage)
	{
		// Prevents a package that is already rendered from being fetched again and having its
		// events added a second time.
		if(!isFirstLoad)
			return;
		AsyncShoppingGetLogisticsService getLogisticsService =  new AsyncShoppingGetLogisticsService(PostLifeApplication.config.SERVER_ULE, 
				PostLifeApplication.domainAppinfo, 
				PostLifeApplication.domainUser, 
				PostLifeApplication.dev.deviceInfo, 
				"LogisticsStatusDetail"+PostLifeApplication.MSGID, 
				PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				mApp.domainUser.userID,
				mPackage
				);
		getLogisticsService.setGetLogisticsServiceLinstener(new AsyncShoppingGetLogisticsService.GetLogisticsServiceLinstener() {
			@Override
			public void Success(httptaskresult mhttptaskresult,
					LogisticsViewModle item) {
				mApp.endLoading();
				if(item != null)
				{
					// Code 0 with package data renders the timeline. Code 507 shows the empty
					// notice without a message. Any other code shows the notice plus the server's
					// message as a toast. A null item only ends the loading indicator.
					if(item.returnCode == 0 && item.packageInfo != null)
					{
						setDataToView(item.packageInfo);
					}
					else
					{
						if(item.returnCode == 507)
						{
							bindEmptyInfo();
						}
						else
						{
							bindEmptyInfo();
							mApp.openToast(getContext(), item.returnMessage);
						}
					}
				}
			}
			@Override
			public void Start(httptaskresult mhttptaskresult) {
				mApp.startLoading(getContext());
			}
			@Override
			public void Failure(httptaskresult mhttptaskresult) {
				// On failure the view stays as it was and isFirstLoad stays true.
				mApp.endLoading();
			}
		});
		// Any exception raised while starting the request is printed and otherwise ignored.
		try {
			getLogisticsService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void bindEmptyInfo()
	{
		mEmptyLayout.setVisibility(View.VISIBLE);
		mLogisticInfoLLy.setVisibility(View.GONE);
	}
	private void setDataToView(packageinfo mPackageinfo)
	{
		mEmptyLayout.setVisibility(View.GONE);
		mLogisticInfoLLy.setVisibility(View.VISIBLE);
		isFirstLoad = false;
		//排序
		ComparatorPrd comparator = new ComparatorPrd();
		// Sorts the package's own list in place before the rows are built from it.
		Collections.sort(mPackageinfo.logistics, comparator);
		getView(mPackageinfo.logistics);
		mLogisticCompayTV.setText(mPackageinfo.logisticType);
		mCompanyLayout.setVisibility(!TextUtils.isEmpty(mPackageinfo.logisticType) ?
				View.VISIBLE:View.GONE);
	}
	/**
	 * Orders tracking events by processTime, in the format yyyy-MM-dd HH:mm:ss. Both times are
	 * parsed to epoch milliseconds, turned into decimal strings and compared as text. Swapping the
	 * operands and then negating the result gives the first argument's string compared with the
	 * second's, so when both have the same number of digits, earlier times sort first. If either
	 * time fails to parse, the pair compares as equal.
	 */
	public class ComparatorPrd implements Comparator<Object> {
		@Override
		public int compare(Object arg0, Object arg1) 
		{
			packageinfo.logistic n1 = (packageinfo.logistic)arg0;
			packageinfo.logistic n2 = (packageinfo.logistic)arg1;
			// A new formatter is made for each comparison, so no SimpleDateFormat instance is
			// shared between calls.
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			Date date1 = null;
			Date date2 = null;
			long millionSeconds1 = 0;
			long millionSeconds2 = 0;
			int result = 0;
			try 
			{
				date1 = format.parse(n1.processTime);
				millionSeconds1 = date1.getTime();
				date2 = format.parse(n2.processTime);
				millionSeconds2 = date2.getTime();
				String str1 = String.valueOf(millionSeconds2);
				String str2 = String.valueOf(millionSeconds1);
				result = str1.compareTo(str2);
				if(result == 0)
				{
					result = str1.compareTo(str2);
				}
				else
				{
					result =  -result;
				}
				
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
			return result;
		}
	}  
	private enum LogisticType
	{
		start,end,normal;
	}
	/**
	 * Walks the sorted list from the last index down, so after the ascending sort the newest event
	 * is added at the top. Example with three events t1<t2<t3: t3 is added first as end, then t2
	 * as normal, then t1 as start. A single event gets only the end style, and an empty list adds
	 * nothing.
	 */
	private void getView(List<packageinfo.logistic> logistics) 
	{
		LogisticType logisticType = null;
		for(int i=logistics.size()-1;i>=0;i--)
		{
			if(i == logistics.size()-1)
			{
				logisticType = LogisticType.end;
				mLogisticInfoLLy.addView(getView(logisticType,logistics.get(i)));
			}
			else if (i == 0) 
			{
				logisticType = LogisticType.start;
				mLogisticInfoLLy.addView(getView(logisticType,logistics.get(i)));
			}
			else
			{
				logisticType = LogisticType.normal;
				mLogisticInfoLLy.addView(getView(logisticType,logistics.get(i)));
			}
		}
	}
	private View getView(LogisticType logisticType,packageinfo.logistic logistics)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.logisticinfo_item, null);
		View viewUp = view.findViewById(R.id.logistic_lineUp_v);
		View viewDown = view.findViewById(R.id.logistic_lineDown_v);
		ImageView viewIcon = (ImageView) view.findViewById(R.id.logistic_itemIcon_IMG);
		TextView contentInfo = (TextView) view.findViewById(R.id.logistic_itemInfo_tv);
		TextView time = (TextView) view.findViewById(R.id.logistic_timeInfo_tv);
		String contentStr;
		// The address and a comma come before the status only when the address is non-empty;
		// otherwise the row shows the status alone.
		if(logistics.processAddress != null && !logistics.processAddress.equals(""))
		{
			 contentStr = logistics.processAddress + "," + logistics.packageStatus;
		}
		else
		{
			 contentStr = logistics.packageStatus; 
		}
		
		switch (logisticType) 
		{
		// start marks the bottom, oldest row, so the connector line below its icon is hidden.
		case start:
			viewDown.setVisibility(View.INVISIBLE);
			contentInfo.setText(contentStr);
			time.setText(logistics.processTime);
			break;
		case normal:
			contentInfo.setText(contentStr);
			time.setText(logistics.processTime);
			break;
		// end marks the top, newest row: its upper connector is hidden, and it gets its own icon
		// and red text.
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
	public interface PacketLogisticListener
	{
		public void goOrderDetail();
	}
	public void setPacketLogisticListener(PacketLogisticListener l) 
	{
		listener = l;
	}
}
