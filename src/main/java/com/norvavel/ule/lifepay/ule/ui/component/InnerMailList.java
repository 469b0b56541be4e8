package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingCheckInMessageService;
import com.norvavel.ule.api.ule.service.AsyncShoppingUpdateMsgService;
import com.norvavel.ule.common.ule.domain.MessageInBoxViewModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.ule.domain.UleMessage;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.adapter.InnerMailAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.adapter.onNextPagerListener;
import com.norvavel.ule.lifepay.ule.ui.wgt.BaseWgt;

import java.util.ArrayList;
import java.util.List;

/**
 * Inbox page for one read state at a time ("0" unread, "1" read). Pages are fetched through the
 * adapter's next-page callback, and rows are marked read on click.
 */
public class InnerMailList extends RelativeLayout implements
		onNextPagerListener, AdapterView.OnItemClickListener {
	public static final String READ = "1";
	public static final String NOREAD = "0";
	private PostLifeApplication mApp;
	private List<UleMessage> innerList;
	private ListView listview;
	private InnerMailAdapter innerAdapter;
	private Page page;
	private Context context;
	private ScrollView mEmptyLayout;
	private Button goIndex;
	private TextView mPromptInfo;
	private BaseWgt mContainer;
	/**
	 * Defaults to READ until setData picks the state. bindNoData and the adapter's isRead flag
	 * both branch on this value.
	 */
	private String readType = READ;
	/**
	 * Unread messages already confirmed as read by the server in this session. Consulted so a
	 * second click sends no second update.
	 */
	private List<UleMessage> mReadedList;

	public InnerMailList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Use this constructor when server errors must be reported. The other one leaves mContainer
	 * null, and getData's error branch calls it.
	 */
	public InnerMailList(Context context, BaseWgt container) 
	{
		super(context);
		mContainer = container;
		initView();
	}

	private void initView() 
	{
		mApp = (PostLifeApplication) getContext().getApplicationContext();
		setBackgroundColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		inflate(getContext(), R.layout.innermail_list, this);
		context = getContext();
		mEmptyLayout = (ScrollView) findViewById(R.id.innermail_empty_layout);
		goIndex = (Button) findViewById(R.id.mycollection_empty_button);
		mPromptInfo = (TextView) findViewById(R.id.mycollection_promptinfo);
		goIndex.setVisibility(View.GONE);
		listview = (ListView) findViewById(R.id.innermail_list);
		listview.setOnItemClickListener(this);
		mReadedList = new ArrayList<>();
	}

	/**
	 * Switches the read state and starts over. Dropping the adapter makes the next bindData build
	 * a fresh one with the matching isRead flag, instead of feeding new rows into the old one.
	 */
	public void setData(String readStr) 
	{
		readType = readStr;
		innerList = null;
		page = new Page();
		innerAdapter = null;
		mReadedList.clear();
		this.getData(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		InnerMailAdapter.itemCache tag = (InnerMailAdapter.itemCache) view
				.getTag();
		// The row's own click handling runs for every click, before the unread-only check below.
		tag.onClick();
		UleMessage msg = innerAdapter.getItem(position);
		// Only unread mode sends an update, and only once per message. A message enters
		// mReadedList only after the server confirms, so a failed update can be retried by
		// clicking again.
		if (!NOREAD.equals(readType) || mReadedList.contains(msg)) {
			return;
		}
		AsyncShoppingUpdateMsgService service = new AsyncShoppingUpdateMsgService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "", 
				PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				msg.msgId, mApp.domainUser.userID, READ, NOREAD);
		// The row view is captured here so its icon can be changed when the reply arrives.
		service.setUpdateMsgServiceLinstener(new UpdateMsgImp(msg, view));
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * loading is true only for the first page. Later pages load without the blocking spinner, but
	 * endLoading still runs on every reply.
	 */
	private void getData(final boolean loading) 
	{
		AsyncShoppingCheckInMessageService checkInMail = new AsyncShoppingCheckInMessageService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "", 
				PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				page.start + "", page.PageSize + "",
				mApp.domainUser.userID, readType);
		checkInMail
				.setCheckInMessageServiceLinstener(new AsyncShoppingCheckInMessageService.CheckInMessageServiceLinstener() {
					public void Success(httptaskresult mhttptaskresult,
							MessageInBoxViewModle item) {
						mApp.endLoading();
						if (item != null && item.returnCode == 0
								&& item.messageInBox != null
								&& item.messageInBox.messageList != null) {
							// A valid but empty list, even for a later page, hides the list and
							// shows the empty prompt.
							if (item.messageInBox.messageList.size() > 0) {
								bindData(item);
							} else {
								bindNoData();
							}
						} else {
							mContainer.handleResult(item);
							bindNoData();
						}
					}

					@Override
					public void Start(httptaskresult mhttptaskresult) {
						if (loading)
							mApp.startLoading(context);
					}

					@Override
					public void Failure(httptaskresult mhttptaskresult) {
						mApp.endLoading();
						bindNoData();
					}
				});
		try {
			checkInMail.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindData(MessageInBoxViewModle item) {
		listview.setVisibility(VISIBLE);
		mEmptyLayout.setVisibility(View.GONE);
		// The server total is stored on the shared Page, which the adapter also received and uses
		// to decide when to ask for more.
		page.total = new Integer(item.messageInBox.total);
		innerList = item.messageInBox.messageList;
		if (innerAdapter == null) {
			innerAdapter = new InnerMailAdapter(context,
					R.layout.innermail_list_item, innerList);
			innerAdapter.setOnNextPageListener(this, page);
			listview.setAdapter(innerAdapter);
			// isRead is set after setAdapter, so the first layout may run before the flag is
			// applied.
			if (NOREAD.equals(readType)) {
				innerAdapter.isRead = false;
			} else {
				innerAdapter.isRead = true;
			}
		} else {
			innerAdapter.setData(innerList);
		}
	}

	private void bindNoData() {
		listview.setVisibility(GONE);
		mEmptyLayout.setVisibility(View.VISIBLE);
		if (readType.equals("0")) {
			mPromptInfo.setText("您没有未读的站内信消息~");
		} else {
			mPromptInfo.setText("您没有已读的站内信消息~");
		}
	}

	@Override
	public void NextPage(Page page)
	{
		// Stops at the last page. The toast shows the new index over the page count.
		if (page.PageIndex < (int) page.PageCount()) {
			page.increase();
			Toast.makeText(getContext(), page.PageIndex + "/" + page.PageCount(), Toast.LENGTH_SHORT).show();
			getData(false);
		}
	}

	private onInnerGetDataEvent _l;

	public void setOnInnerGetDataEvent(onInnerGetDataEvent l) {
		_l = l;
	}

	public interface onInnerGetDataEvent {
		void onGetDataFailure4UserToken();
	}

	class UpdateMsgImp implements
			AsyncShoppingUpdateMsgService.UpdateMsgServiceLinstener {
		UleMessage mMsg = null;
		View mView = null;

		public UpdateMsgImp(UleMessage msg, View v) {
			mMsg = msg;
			mView = v;
		}

		@Override
		public void Start(httptaskresult mhttptaskresult) {
			mApp.startLoading(getContext());
		}

		@Override
		public void Success(httptaskresult mhttptaskresult, ResultViewModle item) {
			mApp.endLoading();
			// A non-zero code leaves the message unrecorded, so a later click retries.
			if (item.returnCode == 0) {
				mReadedList.add(mMsg);
				InnerMailAdapter.itemCache holder = (InnerMailAdapter.itemCache) mView
						.getTag();
				holder.innermail_nofityIcon
						.setImageResource(R.drawable.innermail_unread);
			}
		}

		@Override
		public void Failure(httptaskresult mhttptaskresult) {
			mApp.endLoading();
		}
	}
}
