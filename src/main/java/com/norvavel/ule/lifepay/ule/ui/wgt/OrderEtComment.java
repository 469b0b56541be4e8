/*
 * A page for rating and commenting on several ordered items at once, then sending one request per
 * item in turn. setData builds one shared store-rating row and one row per CommentInfo. The row
 * listeners write every edit straight back into the shared commentInfos list. Submitting fills
 * mTaskQueue with AddCommentTask runnables. Each request's success or failure callback polls the
 * next task, and once the queue is empty the loading indicator ends and the container steps back.
 * When exactly one item is shown, the page checks for empty text and reports each result; with
 * more items it skips blank entries and shows nothing per request.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingAddCommentService;
import com.norvavel.ule.api.ule.service.AsyncShoppingAddCommentService.CommentInfo;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * 批量评价WGT
 */
@Deprecated
public class OrderEtComment extends BaseWgt implements View.OnClickListener{
	private Button 						mSubmitBtn;
	private LinearLayout				mCommentViewList;
	private PostLifeApplication 		uleappcontext;
	/**
	 * Number of CommentInfo entries, set in setData. A value of 1 switches on single-item mode,
	 * which adds validation and per-request messages.
	 */
	private int							size				=0;
	/**
	 * Reset on every submit and set by the first request's Start callback, so startLoading runs
	 * only once per batch of requests.
	 */
	private boolean 					loading				= false;
	/**
	 * Pending AddCommentTasks. They run one at a time, and the next one is polled only from a
	 * request callback or from the submit handler.
	 */
	private Queue<Runnable> mTaskQueue = new LinkedList<Runnable>();
	/**
	 * The list given to setData, kept by reference. Listeners change its entries in place, and
	 * those same objects are later sent to the server.
	 */
	private ArrayList<CommentInfo>		commentInfos;
	private ScrollView					oec_scrollview;
	/**
	 * Prefix for each request id; MSGID is appended to it.
	 */
	private String clmId = "orderetcomment";
	public OrderEtComment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OrderEtComment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderEtComment(Context context) {
		super(context);
	}
	@Override
	public int leftBackVisibility() {
		return 0;
	}

	@Override
	protected void initView(Context context) {
		uleappcontext = (PostLifeApplication)context.getApplicationContext();
		inflate(context, R.layout.orderetcomment_layout, this);
		oec_scrollview 		= (ScrollView)findViewById(R.id.oec_scrollview);
		mCommentViewList 	= (LinearLayout)findViewById(R.id.oec_list);
		mSubmitBtn 			= (Button)findViewById(R.id.oec_submit_comment);
		
		oec_scrollview.setVerticalFadingEdgeEnabled(false);
		 //顶部留出标题栏高度的白色空白
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, titleHight);
		View paddingheader = new View(uleappcontext);
		paddingheader.setLayoutParams(params);
		paddingheader.setBackgroundColor(Color.WHITE);
		// Added here in initView, so the spacer stays the first child ahead of every row that
		// setData appends.
		mCommentViewList.addView(paddingheader);
		
		mSubmitBtn.setOnClickListener(this);
	}
	/**
	 * Must run after initView and expects a non-null list. Nothing removes earlier rows, so a
	 * second call appends another full set. Example: three infos give children in this order:
	 * spacer, store row, then three item rows.
	 */
	public void setData(ArrayList<CommentInfo> commentInfo){
		this.commentInfos = commentInfo;
		size = commentInfo.size();
		mCommentViewList.addView(getStoreCommentView());
		for(int i = 0; i < size; i++){
			mCommentViewList.addView(getCommentView(i));
		}
	}
	/**
	 * The two bars in this row write into every CommentInfo at once. The last change wins: a
	 * store-row change replaces the per-item service or logistics values, and a later per-item
	 * change replaces it again for that one item.
	 */
	private View getStoreCommentView(){
		View rowView = LayoutInflater.from(getContext()).inflate(R.layout.orderetcomment_store_item, null);
		RatingBar oec_servicequality = (RatingBar) rowView.findViewById(R.id.oec_servicequality);
		RatingBar oec_logisticsquality = (RatingBar) rowView.findViewById(R.id.oec_logisticsquality);
		oec_servicequality.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The fromUser check ignores rating changes made by code, such as setRating.
				if(fromUser){
					for(CommentInfo info : commentInfos){
						// The cast drops the fraction, so a rating of 3.5 is stored as "3".
						info.serviceQuality = String.valueOf((int)rating);
					}
				}
			}
		});
		oec_logisticsquality.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if(fromUser){
					for(CommentInfo info : commentInfos){
						info.logisticsQuality = String.valueOf((int)rating);
					}
				}
			}
		});
		return rowView;
	}
	/**
	 * The final position is captured by every listener below, so each edit goes to commentInfos
	 * entry number position.
	 */
	private View getCommentView(final int position){
		View rowView = LayoutInflater.from(getContext()).inflate(R.layout.orderetcomment_item, null);
		ViewHolder holder = new ViewHolder();
				
		holder.oec_paddinghead		= rowView.findViewById(R.id.oec_paddinghead);
		holder.oec_prdimg			= (UleImageView) rowView.findViewById(R.id.oec_prdimg);
		holder.oec_storename 		= (TextView) rowView.findViewById(R.id.oec_storename);
		holder.oec_prdinfo 			= (TextView) rowView.findViewById(R.id.oec_prdinfo);
		holder.oec_prdprice 		= (TextView) rowView.findViewById(R.id.oec_prdprice);
		holder.oec_prdnum	 		= (TextView) rowView.findViewById(R.id.oec_prdnum);
		holder.oec_prdquality	 	= (RatingBar)rowView.findViewById(R.id.oec_prdquality);
		holder.oec_servicequality	= (RatingBar)rowView.findViewById(R.id.oec_servicequality);
		holder.oec_logisticsquality	= (RatingBar)rowView.findViewById(R.id.oec_logisticsquality);
		holder.oec_comment_content	= (EditText)rowView.findViewById(R.id.oec_comment_content);
		
		// Only the first item row shows its top padding.
		holder.oec_paddinghead.setVisibility(position == 0?View.VISIBLE:View.GONE);
		CommentInfo item = commentInfos.get(position);
		// A null or empty picture URL falls back to the default drawable instead of loading an
		// image.
		if(item.prd_picture  != null && item.prd_picture.length()>0){
			holder.oec_prdimg.setImageUrl(item.prd_picture,ImageType.O);
		}else{
			holder.oec_prdimg.setBackgroundResource(R.drawable.default_img);
		}
		holder.oec_storename.setText(item.storename);
		holder.oec_prdinfo.setText(item.attributes);
		holder.oec_prdprice.setText(item.prd_price);
		holder.oec_prdnum.setText("共"+item.prd_num+"件");
		// The three quality fields must hold integer strings. Integer.parseInt throws
		// NumberFormatException on null or non-numeric text, which would abort setData partway
		// through.
		holder.oec_prdquality.setRating(Integer.parseInt(item.productQuality));
		holder.oec_servicequality.setRating(Integer.parseInt(item.serviceQuality));
		holder.oec_logisticsquality.setRating(Integer.parseInt(item.logisticsQuality));
		holder.oec_comment_content.setText(item.content);
		// The watcher is attached after setText, so the initial text is not trimmed and written
		// back; content changes only once the user edits it.
		holder.oec_comment_content.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			} 
			@Override 
			public void afterTextChanged(Editable s) { 
				// The stored text is trimmed here, and onClick trims it again before checking
				// whether it is empty.
				commentInfos.get(position).content = s.toString().trim();
		    } 
			
		});
		
		holder.oec_prdquality.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() { 
            @Override 
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) { 
            	if(fromUser){
            		commentInfos.get(position).productQuality = String.valueOf((int)rating).toString();
            	}
            }  
        });
		holder.oec_servicequality.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() { 
            @Override 
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) { 
            	if(fromUser){
            		commentInfos.get(position).serviceQuality = String.valueOf((int)rating).toString();
            	}
            } 
        }); 
		holder.oec_logisticsquality.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() { 
            @Override 
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) { 
            	if(fromUser){
            		commentInfos.get(position).logisticsQuality = String.valueOf((int)rating).toString();
            	}
            } 
        });
		return rowView;
	}
	/**
	 * Only used while one row is being built; it is not kept as a view tag.
	 */
	private class ViewHolder{
		private View			oec_paddinghead;
		private UleImageView 	oec_prdimg;
		private TextView		oec_storename;
		private TextView		oec_prdinfo;
		private TextView 		oec_prdprice;
		private TextView		oec_prdnum;
		private RatingBar		oec_prdquality;
		private RatingBar		oec_servicequality;
		private RatingBar		oec_logisticsquality;
		private EditText		oec_comment_content;
	}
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
	public View setRightView() {
		return null;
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
	protected void startFromAction(Map<String, Object> params) {

	}

	@Override
	public int getLifeCycle() {
		return 1;
	}

	/**
	 * 执行队列第一任务
	 * 
	 * @Title: executeFirstQueueTask
	 */
	private void executeFirstQueueTask() {
		// post runs the task later on the UI thread rather than inline. An empty queue ends
		// loading and leaves the page, which also happens straight after a multi-item submit in
		// which every comment is blank.
		Runnable runnable = mTaskQueue.poll();
		if (runnable != null) {
			post(runnable);
		} else {
			uleappcontext.endLoading();
			container.stepBack();
		}
	}

	@Override
	public String getPageName() {
		return "MUTICOMMENT";
	}

	@Override
	public boolean needLogin() {
		return true;
	}
	@Override
	public void onDispose() {
	}
	@Override
	public void onClick(View v) {
		if(v==mSubmitBtn){
			// Clearing drops any task from an earlier batch that has not yet run, and resetting
			// loading lets the next Start show the indicator again.
			mTaskQueue.clear();
			loading = false;
			if(size==1){
				CommentInfo commonInfo  = commentInfos.get(0);
				// Single-item mode requires content to be non-null; text that is blank after
				// trimming shows a toast and sends nothing.
				if(TextUtils.isEmpty(commonInfo.content.trim())){
					uleappcontext.openToast(getContext(), "请输入评论内容");;
					return;
				}
				AddCommentTask mAddCommentTask = new AddCommentTask(commonInfo);
				mTaskQueue.offer(mAddCommentTask);
				executeFirstQueueTask();
			}else{
				// Blank entries are skipped without any message. Example: three items with one
				// blank give two queued tasks.
				for(CommentInfo commonInfo:commentInfos){
					if(!TextUtils.isEmpty(commonInfo.content.trim())){
						AddCommentTask mAddCommentTask = new AddCommentTask(commonInfo);
						mTaskQueue.offer(mAddCommentTask);
					}
				}
				executeFirstQueueTask();
			}
		}
	}
	/**
	 * Builds the service from application-wide config, user and device data and registers the
	 * callbacks. Success and Failure both end by calling executeFirstQueueTask, which keeps the
	 * chain moving.
	 */
	private void AddComment(CommentInfo commonInfo){
		String serverUrl		= PostLifeApplication.config.SERVER_ULE;
		AppInfo appInfo 		= PostLifeApplication.domainAppinfo ;
		UserInfo userInfo 		= PostLifeApplication.domainUser;
		ulifeandroiddevice dev 	= PostLifeApplication.dev.deviceInfo;
		String requestid 		= clmId + uleappcontext.MSGID;
		String marketId 		= uleappcontext.config.marketId;
		String deviceType 		= uleappcontext.dev.deviceInfo.deviceinfojson();
		AsyncShoppingAddCommentService shoppingAddCommentService = new AsyncShoppingAddCommentService(serverUrl, appInfo, userInfo, 
				dev, requestid, marketId, deviceType, commonInfo);
		
		shoppingAddCommentService.setAddCommentServiceLinstener(new AsyncShoppingAddCommentService.AddCommentServiceLinstener() {
			
			@Override
			public void Success(httptaskresult result,ResultViewModle resultView) {
				// Messages appear only in single-item mode. Return codes 0 and 1901 show
				// returnMessage as a toast, any other code opens a dialog, and a null resultView
				// shows nothing.
				if(size==1){
					if(resultView!=null&&resultView.returnCode == 0){
						uleappcontext.openToast(getContext(), resultView.returnMessage);
					}else if(resultView!=null&&resultView.returnCode == 1901){
						uleappcontext.openToast(getContext(), resultView.returnMessage);
					}else if(resultView!=null){
						uleappcontext.openOptionsDialog(getContext(), getContext().getString(R.string.prompting), resultView.returnMessage, null);
					}
				}
				executeFirstQueueTask();
			}
			
			@Override
			public void Start(httptaskresult result) {
				if(!loading){
					loading = true;
					uleappcontext.startLoading(getContext());
				}
		    }
			
			@Override
			public void Failure(httptaskresult result) {
				// In multi-item mode a network failure is silent, and the chain simply moves on to
				// the next item.
				if(size==1){
					uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
				}
				executeFirstQueueTask();
			}
		});
			
		try {
			shoppingAddCommentService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 批量评论Task
	 */
	private class AddCommentTask implements Runnable{
		
		private CommentInfo commonInfo;
		
		public AddCommentTask(CommentInfo commonInfo){
			this.commonInfo = commonInfo;
		}

		@Override
		public void run() {
			AddComment(commonInfo);
			
		}
	}
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Runs on every key event before the IME sees it and clears focus from the focused view.
		// The context must be an Activity, or the cast throws ClassCastException.
		View view = ((Activity) getContext()).getCurrentFocus();
		if(null!=view){
			view.clearFocus();
		}
		return super.dispatchKeyEventPreIme(event);
	}
	
}
