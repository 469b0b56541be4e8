/*
 * Builds an order review page: a block of store-wide service and logistics ratings, then one card
 * per product where the user types a review and sets a product rating. getBigOrderDetail fetches
 * the order, send2OrderEtComment keeps only the items not yet reviewed, and setData turns them
 * into rows. commentInfos is the shared state: each card's listeners write into its entry by
 * position, and onClick reads every entry to build the request. After initView, a successful
 * submit raises a UleEventCommentInfo and switches to PersonalOrderList.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingBigOrderService;
import com.norvavel.ule.api.ule.service.AsyncShoppingBigOrderService.BigOrderServiceLinstener;
import com.norvavel.ule.api.ule.service.AsyncShoppingCommentAddForOrderService;
import com.norvavel.ule.api.ule.service.AsyncShoppingCommentAddForOrderService.AddCommentAddForOrderServiceListener;
import com.norvavel.ule.api.ule.service.AsyncShoppingCommentAddForOrderService.CommentInfo;
import com.norvavel.ule.common.ule.domain.BigOrderDetail;
import com.norvavel.ule.common.ule.domain.BigOrderDetail.Delevery;
import com.norvavel.ule.common.ule.domain.BigOrderDetailViewModle;
import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.common.ule.domain.OrderItem;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventCommentInfo;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 订单评价页
 */
public class OrderComment extends BaseWgt implements View.OnClickListener {
	private PostLifeApplication uleappcontext;

	private LinearLayout mCommentViewList;

	private ScrollView oec_scrollview;

	private RatingBar oec_servicequality;

	private RatingBar oec_logisticsquality;

	private Button mSubmitBtn;

	/**
	 * Holds one CommentInfo per product card in row order; a card's position is its index here, so
	 * list order and row order must match.
	 */
	private ArrayList<CommentInfo> commentInfos = new ArrayList<CommentInfo>();

	/**
	 * Joined with uleappcontext.MSGID to form the message id passed to the comment service.
	 */
	private String clmId = "OrderComment";

	/**
	 * Filled by setData and by onClick; goPersonalOrderList reads productId, serviceQuality and
	 * logisticsQuality from these fields, so it must run after onClick has set them.
	 */
	private String escOrderId = "";

	private String usrId = "";

	private String usrName = "";

	private String productId = "";

	private String content = "";
	private String productQuality = "";
	private String serviceQuality = "";
	private String logisticsQuality = "";

	private String commentSource = "3";

	public OrderComment(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
		uleappcontext = (PostLifeApplication) context.getApplicationContext();

		inflate(context, R.layout.orderetcomment_layout, this);

		oec_scrollview = (ScrollView) findViewById(R.id.oec_scrollview);
		mCommentViewList = (LinearLayout) findViewById(R.id.oec_list);
		mSubmitBtn = (Button) findViewById(R.id.oec_submit_comment);

		oec_scrollview.setVerticalFadingEdgeEnabled(false);

		// Adds a white spacer of height titleHight as the first child of the list, so the store
		// block and cards are laid out below it.
		View view = new View(uleappcontext);
		AbsListView.LayoutParams viewParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, titleHight);
		view.setLayoutParams(viewParams);
		view.setBackgroundColor(Color.WHITE);
		mCommentViewList.addView(view);
		mSubmitBtn.setOnClickListener(this);
	}

	/**
	 * Appends one item and renders it as the card at position 0, so this overload fits an empty
	 * list; it expects initView to have set uleappcontext and mCommentViewList.
	 */
	public void setData(String orderId, String service_quality,
			String logistics_quality, CommentInfo item) {
		escOrderId = orderId;
		usrId = uleappcontext.domainUser.userID;
		usrName = uleappcontext.domainUser.userName;
		commentInfos.add(item);

		mCommentViewList.addView(getStoreCommentView(service_quality,
				logistics_quality));
		mCommentViewList.addView(getCommentView(0));
	}
	
	public void setData(String orderId, String service_quality,
			String logistics_quality, ArrayList<CommentInfo> items) {
		escOrderId = orderId;
		usrId = uleappcontext.domainUser.userID;
		usrName = uleappcontext.domainUser.userName;
		// Keeps a reference to the caller's list rather than copying it, so edits on the cards
		// change the caller's CommentInfo objects too.
		commentInfos = items;
		
		mCommentViewList.addView(getStoreCommentView(service_quality,
				logistics_quality));
		
		int count = items.size();
		for (int i = 0; i < count; i++) {
			mCommentViewList.addView(getCommentView(i));
		}
	}

	private View getStoreCommentView(String service_quality,
			String logistics_quality) {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.orderetcomment_store_item, null);
		oec_servicequality = (RatingBar) mView
				.findViewById(R.id.oec_servicequality);
		oec_logisticsquality = (RatingBar) mView
				.findViewById(R.id.oec_logisticsquality);
		// Ratings are applied and locked only when both strings are non-empty; a value that fails
		// Integer.parseInt is dropped by the empty catch, leaving the bars editable at their
		// layout default.
		try {
			if (!TextUtils.isEmpty(service_quality)
					&& !TextUtils.isEmpty(logistics_quality)) {
				oec_servicequality.setRating(Integer.parseInt(service_quality));
				oec_logisticsquality
						.setRating(Integer.parseInt(logistics_quality));
				// 不允许用户改变评分
				oec_servicequality.setIsIndicator(true);
				oec_logisticsquality.setIsIndicator(true);
			}
		} catch (Exception e) {
		}

		return mView;
	}

	private View getCommentView(final int position) {
		View convertView = LayoutInflater.from(getContext()).inflate(
				R.layout.ordercomment_item, null);
		final ViewHolder holder = new ViewHolder();

		holder.oec_paddinghead = convertView.findViewById(R.id.oec_paddinghead);
		holder.oec_prdimg = (UleImageView) convertView
				.findViewById(R.id.oec_prdimg);
		holder.oec_storename = (TextView) convertView
				.findViewById(R.id.oec_storename);
		holder.oec_prdinfo = (TextView) convertView
				.findViewById(R.id.oec_prdinfo);
		holder.oec_prdquality = (RatingBar) convertView
				.findViewById(R.id.oec_prdquality);
		holder.oec_comment_content = (EditText) convertView
				.findViewById(R.id.oec_comment_content);

		// Only the first card shows the top padding, which separates it from the store block
		// above.
		holder.oec_paddinghead.setVisibility((0 == position) ? View.VISIBLE
				: View.GONE);

		// The views are not recycled: each card gets its own holder, and the listeners below
		// capture it together with position.
		CommentInfo item = commentInfos.get(position);

		if (item.product_pic != null && item.product_pic.length() > 0) {
			holder.oec_prdimg.setImageUrl(item.product_pic, ImageType.O);
		} else {// 未设置商品图片，默认图片
			holder.oec_prdimg.setBackgroundResource(R.drawable.default_img);
		}

		holder.oec_storename.setText(item.product_name);
		holder.oec_prdinfo.setText(item.attributes);

		holder.oec_comment_content.setText(item.content);
		holder.oec_comment_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A review containing '%' or '&' is rejected: the box is reset to the last
				// accepted text with the cursor at its end. That setText fires this watcher again,
				// and since the stored text has neither character it takes the final branch.
				int index = s.toString().indexOf("%");
				if (index != -1) {
					uleappcontext.openToast(getContext(), "不能输入%");
					holder.oec_comment_content
							.setText(commentInfos.get(position).content);
					holder.oec_comment_content
							.setSelection(commentInfos.get(position).content
									.length());
				} else {
					int inf = s.toString().indexOf("&");
					if (inf != -1) {
						uleappcontext.openToast(getContext(), "不能输入&");
						holder.oec_comment_content.setText(commentInfos
								.get(position).content);
						holder.oec_comment_content
								.setSelection(commentInfos.get(position).content
										.length());

					} else {
						// Only accepted text is stored, trimmed, so a restore after a rejected key
						// shows the trimmed text.
						commentInfos.get(position).content = s.toString()
								.trim();
					}
				}
			}
		});

		holder.oec_prdquality
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Only user touches are stored; the float is truncated, so a rating of 3.5
						// is stored as "3".
						if (fromUser) {
							commentInfos.get(position).productQuality = String
									.valueOf((int) rating).toString();
						}

					}
				});
		return convertView;
	}

	@Override
	public void onSentToBack() {
	}

	@Override
	public void onBringToFront() {
	}

	@Override
	public void onAddToStack() {
	}

	@Override
	public boolean needLogin() {
		return true;
	}

	@Override
	public void onDestory() {
	}

	@Override
	public int getLifeCycle() {
		return 1;
	}

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.etcomment_title);
	}

	@Override
	protected boolean needTitle() {
		return true;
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
	public String getPageName() {
		return "MUTICOMMENT";
	}

	@Override
	protected void startFromAction(Map<String, Object> params) {
	}

	@Override
	public void onDispose() {
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// Only items with non-empty review text are sent, even if the user rated them. For
		// example, A (id 11, "good", quality 5), B (empty) and C (id 13, "ok", quality 4) give
		// productId "11,13", content "good|*|ok" and productQuality "5,4"; the non-empty length
		// check keeps separators off the first entry.
		if (v == mSubmitBtn) {
			StringBuilder productIdSB = new StringBuilder();
			StringBuilder contentSB = new StringBuilder();
			StringBuilder productQualitySB = new StringBuilder();
			for (CommentInfo info : commentInfos) {
				if (!TextUtils.isEmpty(info.content)) {
					if (productIdSB.length() > 0) {
						productIdSB.append(",").append(info.productId);
						contentSB.append("|*|").append(info.content);
						productQualitySB.append(",").append(info.productQuality);
					} else {
						productIdSB.append(info.productId);
						contentSB.append(info.content);
						productQualitySB.append(info.productQuality);
					}
				}
			}
			productId = productIdSB.toString();
			content = contentSB.toString();
			productQuality = productQualitySB.toString();
			// Store ratings are read from the bars as truncated ints; getStoreCommentView must
			// have run, or these bars are null.
			serviceQuality = String.valueOf((int) oec_servicequality.getRating());
			logisticsQuality = String.valueOf((int) oec_logisticsquality.getRating());
			
			// An empty productId means no card has text, so the user is asked to write a review
			// and nothing is sent.
			if (TextUtils.isEmpty(productId)) {
				uleappcontext.openToast(getContext(), "请输入评论内容");
			} else {
				AddComment(escOrderId, productId, usrId, usrName, content, productQuality, 
						serviceQuality, logisticsQuality, commentSource);
			}
		}

	}

	private void AddComment(String escOrderId, String productId, String usrId,
			String usrName, String content, String productQuality, String serviceQuality,
			String logisticsQuality, String commentSource) {
		// The service is given the app's server, user and device data plus the nine values built
		// in onClick, in the same order as AddComment's parameters.
		AsyncShoppingCommentAddForOrderService server = new AsyncShoppingCommentAddForOrderService(
				uleappcontext.config.SERVER_ULE, uleappcontext.domainAppinfo,
				uleappcontext.domainUser, uleappcontext.dev.deviceInfo, clmId
						+ uleappcontext.MSGID, uleappcontext.config.marketId,
				uleappcontext.dev.deviceInfo.deviceinfojson(), escOrderId, productId,
				usrId, usrName, content, productQuality, serviceQuality, logisticsQuality, commentSource);

		server.setAddCommentAddForOrderServiceListener(new AddCommentAddForOrderServiceListener() {

			@Override
			public void Success(httptaskresult result, ResultViewModle item) {
				uleappcontext.endLoading();
				// A null result steps back; return code 0 reports success and moves on; 1901 shows
				// the server message as a toast; any other code shows it in a dialog.
				if (item == null) {
					container.stepBack();
				} else if (item.returnCode == 0) {
					uleappcontext.openToast(getContext(), "评论成功");
					goPersonalOrderList();
				} else if (item.returnCode == 1901) {
					uleappcontext.openToast(getContext(), item.returnMessage);
				} else {
					uleappcontext.openOptionsDialog(getContext(),
							getContext().getString(R.string.prompting),
							item.returnMessage, null);
				}
			}

			@Override
			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());

			}

			// Failure only hides the loading indicator, so the page and what the user typed remain
			// for another try.
			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.endLoading();
			}
		});

		// An exception thrown by getData is swallowed; if it is thrown before Start runs, no
		// loading indicator is shown and the page stays as it was.
		try {
			server.getData();
		} catch (Exception e) {
		}
	}
	
	private void goPersonalOrderList() {
    	// Without a container, neither the event nor the switch happens.
    	if (container != null) {
    		UleEventCommentInfo event = new UleEventCommentInfo(productId, serviceQuality, logisticsQuality);
    		container.alertUleEvent(event);
    		
        	//跳转到订单列表界面
        	PersonalOrderList personalorderlist = (PersonalOrderList) container.switchView(PersonalOrderList.class);
        	if (personalorderlist != null) {
        		// Opens the order list on the tab with index 2.
        		personalorderlist.setSelector(2);
        	}
    	}
    }
	
	/**
	 * Entry point for review by order: loads the order detail and, when reviews are allowed, fills
	 * the page. Loading starts in Start and ends in both Success and Failure.
	 */
	public void getBigOrderDetail(Order order){
		AsyncShoppingBigOrderService server = new AsyncShoppingBigOrderService(
				uleappcontext.config.SERVER_ULE, uleappcontext.domainAppinfo,
				uleappcontext.domainUser, uleappcontext.dev.deviceInfo, "",
				uleappcontext.config.marketId,
				uleappcontext.dev.deviceInfo.deviceinfojson(),
				uleappcontext.domainUser.userID, order.order_id, order.esc_orderid);
		server.setBigOrderServiceLinstener(new BigOrderServiceLinstener() {

			@Override
			public void Success(httptaskresult result, BigOrderDetailViewModle item) {
				uleappcontext.endLoading();
				if (item == null) {
					container.stepBack();
				} else if (item.returnCode == 0) {
					// Boolean.valueOf reads "true" in any letter case as true and any other value
					// as false, so an unexpected flag leads back out.
					if(Boolean.valueOf(item.orderInfo.isOrderComment)){
						send2OrderEtComment(item.orderInfo);
					}else{
						container.stepBack();
					}
				} else {
					uleappcontext.openToast(getContext(), item.returnMessage);
					container.stepBack();
				}
			}

			@Override
			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());
			}

			// On network failure the page closes, since it has no rows to show.
			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.endLoading();
				container.stepBack();
			}
		});
		try {
			server.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects a CommentInfo for each product across all deliveries whose is_comment is exactly
	 * "false", so a null is_comment would throw here.
	 */
	private void send2OrderEtComment(BigOrderDetail orderDetail){
		
		List<Delevery> list = orderDetail.delevery;
		ArrayList<CommentInfo> cInfos = new ArrayList<CommentInfo>();
		if(list != null && list.size()>0){
			for(Delevery delevery : list){
				if(delevery.prd != null && delevery.prd.size()>0){
					for(OrderItem prd : delevery.prd){
						if(prd.is_comment.equals("false")){
							// When the order has no service rating, the first two characters of a
							// buyer_comment supply it: "45" gives service "4" and logistics "5".
							// Once set, later items keep that value, and items with a shorter
							// buyer_comment use the order's ratings as they are.
							if(TextUtils.isEmpty(orderDetail.serviceQuality) && !TextUtils.isEmpty(prd.buyer_comment) && prd.buyer_comment.length() >= 2) {
								orderDetail.serviceQuality = prd.buyer_comment.substring(0, 1);
								orderDetail.logisticsQuality = prd.buyer_comment.substring(1, 2);
							}
							cInfos.add(getCommentInfo(orderDetail.serviceQuality, orderDetail.logisticsQuality, prd));
						}
					}
				}
			}
		}
		
		UleLog.debug("PersonalOrderList", "commentInfos.size()" + cInfos.size());
		// If no item remains, a toast says every item has been reviewed and setData is not called,
		// so the list holds only the spacer.
		if(cInfos.size() > 0){
			setData(orderDetail.esc_orderid, orderDetail.serviceQuality, orderDetail.logisticsQuality, cInfos);
		}else{
			uleappcontext.openToast(getContext(), "您已评论过此订单所有商品");
		}
	}
	
	/**
	 * Shows only the first picture, with attributes made readable and the price formatted by
	 * UtilTools behind a yuan sign; the item id and count are turned into strings.
	 */
	private CommentInfo getCommentInfo(String service_quality, String logistics_quality, OrderItem item){
		String product_pic = getPrdPicUrl(item.product_pic);
		String attributes = getPrdAttributes(item.attributes);
		
		CommentInfo commentinfo =
				new CommentInfo(String.valueOf(item.item_id), "", "5",
						service_quality, 
						logistics_quality, 
						product_pic, 
						item.product_name, 
						attributes, 
						"￥" + UtilTools.formatCurrency(item.sal_price), 
						String.valueOf(item.product_num));
		return commentinfo;
	} 
	
	private String getPrdPicUrl(String picurl){
		if(!TextUtils.isEmpty(picurl)){
			// The pattern matches the literal "|*|", so "a.jpg|*|b.jpg" gives "a.jpg"; a value
			// that begins with "|*|" gives "", which leads getCommentView to show the default
			// image.
			String[] prcArray = picurl.split("[|][*][|]");
			if(prcArray != null && prcArray.length > 0){
				return prcArray[0];
			}
		}
		return "";
	}
	
	private String getPrdAttributes(String attributes){
		if(TextUtils.isEmpty(attributes)){
			return "";
		}else{
			// Turns each "|.|" separator into four spaces, so "Color:Red|.|Size:L" is shown as
			// "Color:Red    Size:L".
			return attributes.replace("|.|", "    ");
		}
	}

	/**
	 * Holds the widgets of a single card; one instance is made for each card and captured by that
	 * card's listeners.
	 */
	private class ViewHolder {
		private View oec_paddinghead;
		private UleImageView oec_prdimg;
		private TextView oec_storename;
		private TextView oec_prdinfo;
		private RatingBar oec_prdquality;
		private EditText oec_comment_content;
	}

}
