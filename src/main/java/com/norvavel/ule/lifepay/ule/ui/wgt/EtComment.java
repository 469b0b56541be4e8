/*
 * Shows one ordered item for online-shopping review and posts the user's star ratings and comment
 * text to the add-comment service. A caller first passes order details and an OrderItem to
 * getData, which stores them in fields and fills the header and product views through setInfo.
 * Pressing submit checks the text box, then getdata reads the three rating bars and sends a
 * request built from the stored item name, item id and delivery order id. On a zero return code
 * the item is marked as commented, an event goes to the container and the page steps back.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingAddCommentService;
import com.norvavel.ule.common.ule.domain.OrderItem;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.Map;

/**
 * 网购评价界面
 * 
 */
@Deprecated
public class EtComment extends BaseWgt implements View.OnClickListener {


	/**
	 * Set in initView from the application context; supplies the user, server config, device info,
	 * toasts, dialogs and the loading indicator.
	 */
	private PostLifeApplication uleappcontext;

	private TextView mOrderNum, mOrderTime, mTotalPrice, mStoreName, mPrdInfo,
			mPrdPrice, mPrdNum;
	private UleImageView mPrdImg;

	private RatingBar mPrdQuality, mServiceQuality, mLogisticsQuality;
	private EditText mCommentContent;
	private Button mSubmitBtn;

	/**
	 * Overwritten from the rating bars on every submit, so these starting values of 5 are never
	 * what gets sent.
	 */
	private int star_product = 5;
	private int star_service = 5;
	private int star_logistics = 5;

	/**
	 * Empty until getData runs; a submit before that would send empty item name, item id and
	 * delivery order id.
	 */
	private String order_id = "", delevery_order_id = "", create_time = "",
			big_order_amount = "", storename = "";

	private String product_name = "", item_id = "";
	/**
	 * Prefixed to the application's MSGID to form the message id passed to the service.
	 */
	private String clmId = "etcomment";
	private final String TAG = "EtComment";

	/**
	 * Kept so setInfo can read its display fields and the success callback can set is_comment on
	 * the same object.
	 */
	private OrderItem order;

	public EtComment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EtComment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EtComment(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
		// The cast throws ClassCastException unless the application object is a
		// PostLifeApplication.
		uleappcontext = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.etcomment_layout, this);

		mOrderNum = (TextView) findViewById(R.id.ec_ordernum);
		mOrderTime = (TextView) findViewById(R.id.ec_ordertime);
		mTotalPrice = (TextView) findViewById(R.id.ec_totalprice);

		mStoreName = (TextView) findViewById(R.id.ec_storename);
		mPrdInfo = (TextView) findViewById(R.id.ec_prdinfo);
		mPrdPrice = (TextView) findViewById(R.id.ec_prdprice);
		mPrdNum = (TextView) findViewById(R.id.ec_prdnum);
		mPrdImg = (UleImageView) findViewById(R.id.ec_prdimg);

		mPrdQuality = (RatingBar) findViewById(R.id.ec_prdquality);
		mServiceQuality = (RatingBar) findViewById(R.id.ec_servicequality);
		mLogisticsQuality = (RatingBar) findViewById(R.id.ec_logisticsquality);

		mCommentContent = (EditText) findViewById(R.id.ec_comment_content);

		mSubmitBtn = (Button) findViewById(R.id.ec_submit_comment);

		// Must follow the findViewById calls, otherwise mSubmitBtn would still be null here.
		setHandler();
	}
	
	
	private void setHandler(){
		mSubmitBtn.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_submit_comment:
			if (mCommentContent.getText().toString().trim().length() > 0) {
					getdata(product_name, item_id, delevery_order_id);
				} else {
					uleappcontext.openToast(getContext(), "请输入评论内容");
				}
			break;
		default:
			break;
		}
	}

	/**
	 * order must be non-null: its fields are read here and again in setInfo, which runs at the
	 * end.
	 */
	public void getData(String order_id, String delevery_order_id,
			String create_time, String big_order_amount, String storename,
			OrderItem order) {
		UleLog.debug(
				TAG,
				"order_id:" + order_id + "delevery_order_id:"
						+ delevery_order_id + "create_time:" + create_time
						+ "big_order_amount:" + big_order_amount
						+ "storename:" + storename);

		this.order_id = order_id;

		this.delevery_order_id = delevery_order_id;
		this.create_time = create_time;

		this.big_order_amount = big_order_amount;
		this.storename = storename;

		this.product_name = order.product_name;
		// Concatenating with "" turns item_id into its string form for the request.
		this.item_id = order.item_id + "";

		this.order = order;
		setInfo();
	}

	private void setInfo() {
		mOrderNum.setText(order_id);
		mOrderTime.setText(create_time);
		mTotalPrice.setText("￥" + UtilTools.formatCurrency(big_order_amount));

		mStoreName.setText(order.product_name);
		// Attribute parts joined by "|.|" are spaced apart, so "Red|.|XL" shows as "Red    XL";
		// null or empty shows nothing.
		mPrdInfo.setText(TextUtils.isEmpty(order.attributes) ? "" : order.attributes.replace("|.|","    "));
		
		mPrdPrice.setText("￥"
				+ UtilTools.formatCurrency(order.sal_price));
		mPrdNum.setText("共" + order.product_num + "件");
		if (order.product_pic != null && !"".equals(order.product_pic)) {
			// The pattern matches the literal separator "|*|", so "a.jpg|*|b.jpg" splits into two
			// and only "a.jpg" is loaded.
			String[] prcArray = order.product_pic.split("[|][*][|]");
			if (prcArray != null && prcArray.length > 0)
				mPrdImg.setImageUrl(prcArray[0], ImageType.O);
		}
	}

	private void getdata(String PrdlistName, String PrdlistID, String delevery_order_id) {
		// getRating returns a float and the cast truncates, so a half-star rating of 3.5 is sent
		// as "3".
		star_product = (int) mPrdQuality.getRating();
		star_service = (int) mServiceQuality.getRating();
		star_logistics = (int) mLogisticsQuality.getRating();

		String userID = uleappcontext.domainUser.userID;
		String userName = uleappcontext.domainUser.userName;
		String commentContent = String.valueOf(mCommentContent.getText());
		String productStar = String.valueOf(star_product).toString();
		String serviceStar = String.valueOf(star_service).toString();
		String logisticsStar = String.valueOf(star_logistics).toString();

		AsyncShoppingAddCommentService.CommentInfo commonInfo = new AsyncShoppingAddCommentService.CommentInfo(
				PrdlistID, PrdlistName, userID, userName, commentContent,
				productStar, serviceStar, logisticsStar, delevery_order_id);

		UleLog.debug(toString(), "=============PrdlistName:" + PrdlistName
				+ "=============");
		UleLog.debug(toString(), "=============PrdlistID:" + PrdlistID
				+ "=============");
		UleLog.debug(toString(), "=============deliveryOrderId:"
				+ delevery_order_id + "=============");

		// A new service object and listener are built on each submit, each carrying its own
		// CommentInfo.
		final AsyncShoppingAddCommentService shoppingAddComment = new AsyncShoppingAddCommentService(
				uleappcontext.config.SERVER_ULE,
				uleappcontext.domainAppinfo,
				uleappcontext.domainUser,
				uleappcontext.dev.deviceInfo,
				(clmId + uleappcontext.MSGID),
				uleappcontext.config.marketId,
				uleappcontext.dev.deviceInfo.deviceinfojson(), commonInfo);
		shoppingAddComment
				.setAddCommentServiceLinstener(new AsyncShoppingAddCommentService.AddCommentServiceLinstener() {

					@Override
					public void Success(httptaskresult taskResult,
							ResultViewModle result) {
						uleappcontext.endLoading();
						// Return code 0 is success, 1901 only shows a toast, any other code opens
						// a dialog, and a null result just ends the loading indicator.
						if (result != null && result.returnCode == 0) {
							uleappcontext.openToast(getContext(), result.returnMessage);
							// Marks the shared OrderItem, so whoever passed it to getData sees it
							// as commented.
							order.is_comment = "true";
							// The event is raised before stepBack removes this page from the
							// container.
							UleEvent event = new UleEvent(24577);
							container.alertUleEvent(event);
							container.stepBack();
						} else if (result != null && result.returnCode == 1901){
							uleappcontext.openToast(getContext(), result.returnMessage);
						} else if (result != null) {
							uleappcontext.openOptionsDialog(getContext(), getContext().getString(R.string.prompting), result.returnMessage, null);
						}
					}

					@Override
					public void Start(httptaskresult taskResult) {
						// Start shows the loading indicator; Success and Failure each end it.
						uleappcontext.startLoading(getContext());
					}

					@Override
					public void Failure(httptaskresult taskResult) {
						uleappcontext.endLoading();
						uleappcontext.openToast(getContext(),getResources().getString(R.string.net_error));
					}
				});
		// An exception thrown while starting the request is only printed; the user gets no
		// message.
		try {
			shoppingAddComment.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stack callbacks are left empty, so all page state lives in the fields set by getData.
	 */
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
	public int getLifeCycle() {
		return 1;
	}

	@Override
	public boolean needLogin() {
		// Login is required because getdata reads userID and userName from the application's
		// domainUser.
		return true;
	}

	@Override
	protected void startFromAction(Map<String, Object> params) {
		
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
	public String getPageName() {
		return "SUBCOMMET";
	}

	@Override
	public View setRightView() {
		return null;
	}
	

}
