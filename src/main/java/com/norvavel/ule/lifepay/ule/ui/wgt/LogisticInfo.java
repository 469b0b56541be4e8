/*
 * Shows the tracking history of one shipment package as a vertical timeline, plus up to four
 * product thumbnails and the package and delivery order numbers. The host must call
 * initView(Context) first, which inflates the layout and caches the views that every other method
 * writes to. After that, either loadData (given a delivery) or startFromAction (given a packageId
 * parameter) starts the request. getData sends the package id through
 * AsyncShoppingGetLogisticsService; on a zero return code, setDataToView sorts the records by time
 * with ComparatorPrd and getView rebuilds the timeline rows. Any other return code opens a dialog
 * whose button steps the container back.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetLogisticsService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.LogisticsViewModle;
import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.common.ule.domain.packageinfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LogisticInfo extends BaseWgtAdapter{
	public static final String DES = "LogisticInfo";
	private PostLifeApplication mApp;
	private TextView mLogisticCompayTV;
	private TextView mLogisticPackageIDTV;
	private LinearLayout mLogisticInfoLLy;
	private Context mContext;
	private TextView mOrderNumberTV;
	private LinearLayout loadPicLLy;
	/**
	 * Rebuilt on each loadImageView call; it holds the first URL of each product that has a
	 * picture string, in product order.
	 */
	private ArrayList<String> picList;

	public LogisticInfo(Context context) {
		super(context);
	}

	/**
	 * Must run before anything else in this class: mContext, mApp and the view fields stay null
	 * until it does, and getTitleString reads mContext.
	 */
	private void initView(){
		mContext = getContext();
		inflate(mContext, R.layout.logisticinfo_layout, this);
		mApp = (PostLifeApplication) mContext.getApplicationContext();
		mLogisticCompayTV = (TextView) findViewById(R.id.logisticInfo_logisticCompany_TV);
		mLogisticPackageIDTV = (TextView) findViewById(R.id.logisticInfo_logisticNumberId_TV);
		mLogisticInfoLLy = (LinearLayout) findViewById(R.id.logisticInfo_logisticDetail_lly);
		loadPicLLy = (LinearLayout) findViewById(R.id.logisticinfo_loadPic_lly);
		mOrderNumberTV = (TextView) findViewById(R.id.logisticinfo_orderNumber_tv);
	}

	/**
	 * Only the request starts here, and the timeline fills in later from the listener; the package
	 * id, thumbnails and delivery order id are shown right away.
	 */
	public void loadData(Order.Delevery order){
		getData(order.package_id);
		mLogisticPackageIDTV.setText(order.package_id);
		loadImageView(order);
		mOrderNumberTV.setText(order.delevery_order_id);
	}

	private void loadImageView(Order.Delevery order) {
		// Clears thumbnails from an earlier call so that repeated loads don't stack up extra
		// boxes.
		if(loadPicLLy.getChildCount()>0){
			loadPicLLy.removeAllViews();
		}
		String picStr =null;
		picList = new ArrayList<String>();
		for(int j =0;j<order.prd.size();j++){
			// Products with a null or empty picture string are skipped, so picList can be shorter
			// than order.prd.
			if(order.prd.get(j).product_pic!=null&&!"".equals(order.prd.get(j).product_pic)){
				picStr = order.prd.get(j).product_pic;
			}else{
				continue;
			}
			if(picStr!=null){
				// The regex matches the literal separator "|*|" and only the first segment is
				// kept. For example, "a.jpg|*|b.jpg" adds "a.jpg", and a string with no separator
				// is kept whole.
				String[] picSplit = picStr.split("[|][*][|]");
				if(picSplit.length>0){
					picList.add(picSplit[0]);
				}
			}
		}
		// With no pictures the whole strip is hidden rather than left empty.
		if(picList.size()==0){
			loadPicLLy.setVisibility(GONE);
		}else{
			loadPicLLy.setVisibility(VISIBLE);
			UleLog.debug(this.toString(), picStr);
			if(picList.size()>0){
				for(int i =0;i<picList.size();i++){
					//show four images at most
					int maxPicNum = 4;
					// Stops after four thumbnails: with six pictures, indices 0 to 3 are shown and
					// the loop breaks at i == 4.
					if(i==maxPicNum){
						break;
					}else{
						// Each thumbnail is a 46dp framed box with 1dp padding on every side and
						// an 11dp right gap. It holds a 45dp image stretched with FIT_XY.
						LinearLayout.LayoutParams picLLyParams = new LinearLayout.LayoutParams(UtilTools.dip2Px(mContext, 46.0F),UtilTools.dip2Px(mContext, 46.0F));
						LinearLayout picLLy = new LinearLayout(mContext);
						picLLy.setBackgroundResource(R.drawable.loadlist_smallicon_bg);
						picLLyParams.rightMargin = UtilTools.dip2Px(mContext, 11.0F);
						picLLy.setGravity(Gravity.CENTER);
						picLLy.setPadding(UtilTools.dip2Px(mContext, 1.0F), UtilTools.dip2Px(mContext, 1.0F), UtilTools.dip2Px(mContext, 1.0F), UtilTools.dip2Px(mContext, 1.0F));
						picLLy.setLayoutParams(picLLyParams);
						UleLog.debug(this.toString(), "URL:"+picList.get(i));

						LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(UtilTools.dip2Px(mContext, 45.0F),UtilTools.dip2Px(mContext, 45.0F));
						picParams.gravity = Gravity.CENTER_VERTICAL;
						UleImageView picImg = new UleImageView(mContext);
						picImg.setAdjustViewBounds(true);
						picImg.setScaleType(ImageView.ScaleType.FIT_XY);
						picImg.setLayoutParams(picParams);
						picImg.setImageUrl(picList.get(i), ImageType.L);
						picLLy.addView(picImg);
						loadPicLLy.addView(picLLy);
					}
				}
			}
		}
	}

	/**
	 * Server address, app, user and device data come from PostLifeApplication globals; the tag has
	 * the app's MSGID appended.
	 */
	public void getData(String mPackage) {

		String serverUrl = PostLifeApplication.config.SERVER_ULE;
		AppInfo appinfo = PostLifeApplication.domainAppinfo;
		UserInfo user = PostLifeApplication.domainUser;
		ulifeandroiddevice device = PostLifeApplication.dev.deviceInfo;
		String tag = "LogisticsStatusDetail"+mApp.MSGID;
		String marketId = mApp.config.marketId;
		String deviceid =PostLifeApplication.dev.deviceInfo
				.deviceinfojson();
		String userid = mApp.domainUser.userID;
		String packageId = mPackage;

		AsyncShoppingGetLogisticsService sgls = new AsyncShoppingGetLogisticsService(
				serverUrl, appinfo, user, device, tag, marketId, deviceid,
				userid, packageId);
		sgls.setGetLogisticsServiceLinstener(new AsyncShoppingGetLogisticsService.GetLogisticsServiceLinstener() {
			@Override
			public void Success(httptaskresult results,
					LogisticsViewModle viewModles) {
				// Loading ends before any branch, so the indicator stops even when the model is
				// null and nothing else happens.
				mApp.endLoading();
				// A zero code with a null packageInfo leaves the timeline empty and shows no
				// dialog.
				if (viewModles != null && viewModles.returnCode == 0) {
					if(viewModles != null && viewModles.packageInfo!=null){
						setDataToView(viewModles.packageInfo);
					}
				} else if (viewModles != null && viewModles.returnCode == 507) {
					mApp.openOptionsDialog(LogisticInfo.this.getContext(), LogisticInfo.this.getContext()
							.getString(R.string.prompting), "您暂时未有物流信息", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendToBack();
						}
					});
				} else if (viewModles != null) {
					mApp.openOptionsDialog(LogisticInfo.this.getContext(), LogisticInfo.this.getContext()
							.getString(R.string.prompting), viewModles.returnMessage, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendToBack();
						}
					});
				}
			}

			@Override
			public void Start(httptaskresult results) {
				mApp.startLoading(LogisticInfo.this.getContext());
			}

			@Override
			public void Failure(httptaskresult results) {
				// A transport failure only ends loading, so the page stays open showing whatever
				// it had before.
				mApp.endLoading();
			}
		});
		// Exceptions thrown while starting the request are only printed, and the page then shows
		// no result.
		try {
			sgls.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendToBack() {
		container.back();
	}

	// 赋值给界面
	private void setDataToView(packageinfo viewModles) {
		// Sorting in place puts the earliest record first, and getView relies on that order to
		// mark the newest record as the end of the timeline.
		ComparatorPrd comparator = new ComparatorPrd();
		Collections.sort(viewModles.logistics, comparator);
		getView(viewModles.logistics);
		mLogisticCompayTV.setText(viewModles.logisticType);
	}
	
	private void getView(List<packageinfo.logistic> logistics) {
		mLogisticInfoLLy.removeAllViews();
		// Walks the sorted list backwards so the newest record is added first and sits at the top.
		// The newest gets end styling, the oldest start styling and the rest normal. With a single
		// record the first test wins, so that record is styled as end; an empty list leaves the
		// timeline empty.
		for (int i = logistics.size() - 1; i >= 0; i--) {
			if (i == logistics.size() - 1) {// last one
				mLogisticInfoLLy.addView(getView(LogisticType.end, logistics.get(i)));
			} else if (i == 0) {// first one
				mLogisticInfoLLy.addView(getView(LogisticType.start, logistics.get(i)));
			} else {// middle
				mLogisticInfoLLy.addView(getView(LogisticType.normal, logistics.get(i)));
			}
		}
	}

	private enum LogisticType {
		start, end,normal
	}

	/**
	 * Inflates a fresh row for each record. start hides the line below the icon; end hides the
	 * line above, swaps in the last-step icon and turns the text red; normal keeps both lines. All
	 * three show "address,status" and the time.
	 */
	private View getView(LogisticType logisticType, packageinfo.logistic logistics) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.logisticinfo_item, null);
		View viewUp = view.findViewById(R.id.logistic_lineUp_v);
		View viewDown = view.findViewById(R.id.logistic_lineDown_v);
		ImageView viewIcon = (ImageView) view.findViewById(R.id.logistic_itemIcon_IMG);

		TextView contentInfo = (TextView) view.findViewById(R.id.logistic_itemInfo_tv);
		TextView time  = (TextView) view.findViewById(R.id.logistic_timeInfo_tv);
		
		String contentStr = logistics.processAddress + "," + logistics.packageStatus;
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
		}
		return view;
		
	}

	/**
	 * Orders records by processTime, parsed as yyyy-MM-dd HH:mm:ss, earliest first.
	 */
	public class ComparatorPrd
			implements Comparator<Object> {
		@Override
		public int compare(Object arg0, Object arg1) {
			packageinfo.logistic p0 = (packageinfo.logistic) arg0;
			packageinfo.logistic p1 = (packageinfo.logistic) arg1;
			int flag = 0;
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			long millionSeconds0 =-1;
			long millionSeconds1 =-1;
			try {
				millionSeconds0 = simpleDateFormat.parse(p0.processTime)
						.getTime();
				millionSeconds1 = simpleDateFormat.parse(p1.processTime)
						.getTime();
				// Compares the millisecond values as decimal strings and then negates the result.
				// For example, 1000 against 2000 gives "2000".compareTo("1000") = 1, negated to
				// -1, which puts the earlier record first. String order matches numeric order only
				// when both values have the same number of digits.
				flag = String.valueOf(millionSeconds1).compareTo(
						String.valueOf(millionSeconds0));
				// Equal times leave flag at 0, so those records keep their relative order, because
				// Collections.sort is stable.
				if (flag == 0) {
					flag = String.valueOf(millionSeconds1).compareTo(
							String.valueOf(millionSeconds0));
				} else {
					flag = -flag;
				}
			} catch (ParseException e) {
				// If either time fails to parse, flag stays 0 and the pair counts as equal.
				e.printStackTrace();
			}
			return flag;
		}
	}

	@Override
	protected void initView(Context context) {
		initView();
	}

	@Override
	public int getLifeCycle() {
		return 3;
	}

	@Override
	protected String getTitleString() {
		return mContext.getString(R.string.order_to_pay_logistic_infos);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public String getPageName() {
		return "LOGISTICS";
	}

	@Override
	protected void startFromAction(Map<String, Object> params) {
		// A missing or empty packageId steps the container back instead of sending a request.
		// Unlike loadData, this path fills only the timeline and company, not the package id,
		// thumbnails or order number.
		String tmpPackageId = (String)params.get("packageId");
		if(!TextUtils.isEmpty(tmpPackageId)){
			getData(tmpPackageId);
		}else{
			container.stepBack();
		}
	}
}
