/*
 * Displays a product's name and price above a paged list of user comments loaded from the server.
 * getData shows the product fields and starts the first comment request with the range held in the
 * shared Page object. Successful responses go to showprdcomm, which sets the total and creates or
 * updates the adapter. The adapter calls NextPage when more items are wanted; NextPage advances
 * the Page and requests again, while a failed request steps the Page back. getData relies on
 * initView having created the Page, the application reference and the text views it uses.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingCommentListService;
import com.norvavel.ule.api.ule.service.AsyncShoppingCommentQueryService;
import com.norvavel.ule.common.ule.domain.CommentsViewModle;
import com.norvavel.ule.common.ule.domain.PrdIteminfo;
import com.norvavel.ule.common.ule.domain.ProductViewModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.adapter.UserCommentsAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.onNextPagerListener;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.Map;

public class PrdCommentList extends BaseWgt implements onNextPagerListener {
	private Context context;

	/**
	 * Paging state shared with the adapter: start and end go into each request, total is set from
	 * the response, and NextPage and the failure callback move the index up and down.
	 */
	private Page page;
	private PostLifeApplication uleappcontext;
	private UserCommentsAdapter adm;
	private ListView list;
	private ProductViewModle prd;
	private TextView name;
	private TextView price;

	public PrdCommentList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PrdCommentList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrdCommentList(Context context) {
		super(context);
	}

	public void getData(ProductViewModle prd, PrdIteminfo prdinfo) {
		showprdinfo(prd, prdinfo);
	}

	/**
	 * Keeps the product for NextPage, which reuses its listId, and prefixes the formatted sale
	 * price with the currency character from resources.
	 */
	private void showprdinfo(ProductViewModle prd, PrdIteminfo p) {
		UleLog.error("showprdinfo", "startOK");
		this.prd = prd;
		name.setText(prd.listName);
		price.setText(context.getString(R.string.RMB_character)
				+ UtilTools.formatCurrency(p.salePrice));
		getCommentList(String.valueOf(prd.listId));
	}

	private void getCommentList(String PrdlistID) {
		try {
			// Requests the comments between page.start and page.end for the given product list id,
			// under the message id "usercomments".
			AsyncShoppingCommentListService service = new AsyncShoppingCommentListService(
					PostLifeApplication.config.SERVER_ULE,
					PostLifeApplication.domainAppinfo,
					PostLifeApplication.domainUser,
					PostLifeApplication.dev.deviceInfo, "usercomments",
					uleappcontext.config.marketId,
					PostLifeApplication.dev.deviceInfo.deviceinfojson(),
					PrdlistID, page.start, page.end);
			service.setCommentListServiceLinstener(new AsyncShoppingCommentListService.CommentListServiceLinstener() {

				@Override
				public void Start(httptaskresult result) {
					UleLog.error("shoppongcomment", "startOK");
					uleappcontext.startLoading(context);

				}

				@Override
				public void Success(httptaskresult result,
						CommentsViewModle item) {
					uleappcontext.endLoading();
					UleLog.error("shoppongcomment", "SuccessOK" + item);

					// Three outcomes: returnCode 0 with comments shows them, returnCode 0 with
					// none shows a toast, and any other code goes to ErroCodeFilter; a null model
					// does nothing beyond ending the loading indicator.
					if (item != null && item.returnCode == 0) {
						if (item.commentInfo != null
								&& item.commentInfo.size() > 0)

							showprdcomm(item);
						else
							Toast.makeText(getContext(), "没有相关评论",
									Toast.LENGTH_SHORT).show();
					} else if (item != null)
						ErroCodeFilter(result, item);

				}

				@Override
				public void Failure(httptaskresult result) {
					uleappcontext.endLoading();
					// Steps the page back, reversing the increase that NextPage made before it
					// sent this request.
					page.decrease();

				}
			});
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same request as getCommentList but through the comment query service. It also
	 * toasts the raw response or a failure text, and its failure path does not step the page back.
	 */
	private void getComment(String PrdlistID) {
		try {
			AsyncShoppingCommentQueryService service = new AsyncShoppingCommentQueryService(
					PostLifeApplication.config.SERVER_ULE,
					PostLifeApplication.domainAppinfo,
					PostLifeApplication.domainUser,
					PostLifeApplication.dev.deviceInfo, "usercomments",
					uleappcontext.config.marketId,
					PostLifeApplication.dev.deviceInfo.deviceinfojson(),
					PrdlistID, page.start, page.end);
			service.setCommentQueryServiceLinstener(new AsyncShoppingCommentQueryService.CommentQueryServiceLinstener() {

				@Override
				public void Start(httptaskresult result) {

					UleLog.error("shoppongcomment", "startOK");
					uleappcontext.startLoading(context);

				}

				@Override
				public void Success(httptaskresult result,
						CommentsViewModle item) {
					uleappcontext.endLoading();
					Toast.makeText(uleappcontext, "" + item, Toast.LENGTH_LONG)
							.show();
					UleLog.error("shoppongcomment", "SuccessOK" + item);

					if (item != null && item.returnCode == 0)
						if (item.commentInfo != null
								&& item.commentInfo.size() > 0)

							showprdcomm(item);
						else
							Toast.makeText(getContext(), "没有相关评论",
									Toast.LENGTH_SHORT).show();
					else if (item != null)
						ErroCodeFilter(result, item);
				}

				@Override
				public void Failure(httptaskresult result) {
					Toast.makeText(uleappcontext, " Failure", Toast.LENGTH_LONG)
							.show();
					uleappcontext.endLoading();

				}
			});
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps non-zero return codes to feedback: 1902 gives a no-comments toast, 9999 or 24 the
	 * system-busy toast, 321 nothing, and any other code a dialog saying the page has no content.
	 */
	private void ErroCodeFilter(httptaskresult result, ResultViewModle item) {
		if (item.returnCode == Integer.valueOf("1902"))// 没有相关评论
			Toast.makeText(getContext(), "没有评论", Toast.LENGTH_SHORT).show();
		else if (item.returnCode == 9999 || item.returnCode == 24)// 连接异常，等待一会
			Toast.makeText(getContext(), R.string.sys_busy, Toast.LENGTH_SHORT)
					.show();
		else if (item.returnCode != 321)
			uleappcontext.openOptionsDialog(getContext(), "提示", "该页无内容显示！",
					null);
	}

	private void showprdcomm(CommentsViewModle comm) {
		// totalComment arrives as a string and is parsed into the page total that the paging logic
		// reads.
		this.page.total = Integer.parseInt(comm.totalComment);
		// The first response builds the adapter and registers this view as its next-page listener;
		// later responses hand the new comment list to the existing adapter.
		if (adm == null) {
			adm = new UserCommentsAdapter(this.context,
					comm.commentInfo,
					R.layout.user_comments_list_item);
			this.adm.setOnNextPageListener(this, page);
			list.setAdapter(adm);
		} else {
			adm.notifyDataSetChanged();
			adm.setData(comm.commentInfo);
		}

	}

	private void init() {
		context = getContext();
		uleappcontext = (PostLifeApplication) getContext()
				.getApplicationContext();
		page = new Page();
	}

	@Override
	protected void initView(Context context) {
		// Runs before inflation so that the context, application and Page exist for the code below
		// and for later requests.
		init();
		inflate(context, R.layout.user_comments, this);
		list = (ListView) this.findViewById(R.id.user_comments_list);
		name = (TextView) this.findViewById(R.id.comments_prdinfo);
		price = (TextView) this.findViewById(R.id.comments_prdprice);
		

		// Adds a spacer as tall as titleHight, filled with the e5e5e5 colour resource, to the top
		// layout above the list.
		View view1 = new View(this.uleappcontext);
		AbsListView.LayoutParams turnback_params = new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, titleHight);

		view1.setLayoutParams(turnback_params);

		view1.setBackgroundColor(this.getResources().getColor(R.color.e5e5e5));
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.comment_ll_top);
		layout.addView(view1);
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
	public int getLifeCycle() {
		return 0;
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	protected String getTitleString() {
		return "COMMENT";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected void startFromAction(Map<String, Object> valuesMap) {

	}

	@Override
	public void NextPage(Page page) {
		// Advances only while PageIndex is below PageCount: with 3 pages, index 2 moves to 3 and
		// loads, while index 3 returns without a request.
		if (page.PageIndex < (int) page.PageCount()) // 还不是最后一页
			page.increase();
		else
			return; // 已经是末页不需要生成指令啦
		// Shows progress as index over count, such as "2/3", before requesting the new page.
		Toast.makeText(getContext(), page.PageIndex + "/" + page.PageCount(),
				Toast.LENGTH_SHORT).show();
		getCommentList(this.prd.listId);

	}

	/**
	 * This and the lifecycle hooks below have empty bodies, so moving or removing this view
	 * triggers no extra work here.
	 */
	@Override
	public void onDestory() {

	}

	@Override
	public void onBringToFront() {

	}

	@Override
	public void onSentToBack() {

	}

	@Override
	public void onDispose() {

	}

	@Override
	public void onAddToStack() {

	}

	@Override
	public String getPageName() {
		return "COMMENT";
	}

}
