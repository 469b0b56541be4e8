/*
 * Runs a one-to-one chat screen between the owner jid and a peer jid, both read from the intent
 * extras along with an optional product card. Bound to XMPPMsgService, once connected it logs in,
 * shows cached temp messages and, if the list is still empty, loads a first page of history from
 * the database. mHandler is the shared channel: history results, network record results and pushed
 * chat packets all arrive there, and pushed packets only while it is registered between onResume
 * and onStop. Outgoing text is encoded by XMPPMessageMaker, handed to the bound service, appended
 * to the adapter and stored. Fast-response phrases from the server switch the send button's tag
 * from "true" to "false", which makes it toggle a phrase panel instead of sending.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncGetChatRecordService;
import com.norvavel.ule.api.ule.service.AsyncShoppingNewGetIndexService;
import com.norvavel.ule.common.ule.domain.ChatRecordItem;
import com.norvavel.ule.common.ule.domain.ChatRecordViewModle;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;
import com.norvavel.ule.common.base.domain.IndexItemInfo;
import com.norvavel.ule.common.ule.domain.PrdIteminfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.adapter.ChatMessageListAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.component.PullToRefreshView;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.lifepay.ule.xmpp.XMPPMessageMaker;
import com.norvavel.ule.lifepay.ule.xmpp.XMPPMsgService;
import com.norvavel.ule.lifepay.ule.xmpp.icon.XMPPIconProvider;
import com.norvavel.ule.lifepay.ule.xmpp.obj.ChatMessage;
import com.norvavel.ule.lifepay.ule.xmpp.obj.ChattingPrdObj;
import com.norvavel.ule.lifepay.ule.xmpp.obj.MessageItemObject;
import com.norvavel.ule.lifepay.ule.xmpp.obj.TempChatMessage;
import com.norvavel.ule.lifepay.ule.xmpp.parse.XMPPIconItem;
import com.norvavel.ule.lifepay.ule.xmpp.view.ChatExpressionView;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.util.StringUtils;

public class ChattingActivity extends BaseChattingActivity implements View.OnClickListener, View.OnTouchListener, TextWatcher, ChatExpressionView.ExpressionListener, View.OnFocusChangeListener{


	private ImageView mHeaderLeft;
	private TextView mTitleStr;
	private PullToRefreshView mPullToRefreshView;
	private ListView mChattingLV;
	private EditText mChattingET;
	private TextView mChattingSendBtn;
	private ScrollView mFastScroll;
	private LinearLayout mFastResponse;
	private ChatExpressionView expressionIcons;
	private ImageView expressText;
	private ArrayList<XMPPIconItem> expressionItems;

	private UleImageView mPrdImg;
	private TextView mStoreName;
	private TextView mColorName;
	private TextView mSizeName;
	private TextView mPrdNum;
	private TextView mPrdPrice;

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; sendMessage and
	 * loginChatting skip the service call while it is null.
	 */
	private XMPPMsgService mBoundService;

	private String withJid;
	private String withName;
	private String ownerJid;
	private ChattingPrdObj chattingPrdObj;
	private List<String> fastResponses = new ArrayList<String>();

	private LinearLayout mPrdLayout;
	private PostLifeApplication uleappcontext;
	private String titleString;
	private ChatMessageListAdapter chatAdapter;
	/**
	 * Holds the text taken by checkChatInput, which onClick then sends and adds to the list.
	 */
	private String msg;
	private boolean isFromNotification = false;
	private boolean mIsBound = false;

	//排页
	private Page mPage = new Page();
	//分页加载时调用，用来定位listview位置
	private int addNum = 0;

	private final String TAG = "ChattingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_layout);

		uleappcontext = (PostLifeApplication) getApplication();
		// Must run before initView, because initView reads titleString and initPrdView reads
		// chattingPrdObj, both set here.
		getIntentData();
		initView();
		getFastResponse();
		doBindService();

		UleMobileLog.onPageChange(this, PostLifeApplication.domainUser.userID, "CHAT", PostLifeApplication.MSGID, "");
		((PostLifeApplication)getApplication()).add(this);
	}

	private void initView() {
		mHeaderLeft = (ImageView) this.findViewById(R.id.chatting_header_left_back);
		mTitleStr = (TextView) this.findViewById(R.id.chatting_header_title);
		mPullToRefreshView = (PullToRefreshView) this.findViewById(R.id.chatting_pullrefresh);
		mChattingLV = (ListView) this.findViewById(R.id.chatting_list);
		mChattingET = (EditText) this.findViewById(R.id.chatting_input);
		mChattingSendBtn = (TextView) this.findViewById(R.id.chatting_send);
		mFastScroll = (ScrollView) this.findViewById(R.id.chatting_fast_scroll);
		mFastResponse = (LinearLayout) this.findViewById(R.id.chatting_fast_response);
		expressText = (ImageView) findViewById(R.id.chatting_expression);
		expressionIcons = (ChatExpressionView)findViewById(R.id.chat_expression);
		expressionIcons.setExpressionListener(this);
		expressText.setOnClickListener(this);
		mFastScroll.setVisibility(View.GONE);
		mFastScroll.setOnTouchListener(this);
		mHeaderLeft.setOnClickListener(this);
		//listview不显示渐隐边缘
		mChattingLV.setVerticalFadingEdgeEnabled(false);
		chatAdapter = new ChatMessageListAdapter(this);
		mChattingLV.setAdapter(chatAdapter);
		mTitleStr.setText(titleString);
		mChattingSendBtn.setText(R.string.chatting_send);
		mChattingSendBtn.setTag("true");
		mChattingET.addTextChangedListener(this);
		mChattingET.setOnFocusChangeListener(this);
		mChattingET.setOnTouchListener(this);
		mChattingSendBtn.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {		
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				refreshPage();
				// Older records are read with the current row count as the offset, so each pull
				// loads the page just above what is shown.
				getChatRecordFromDatabase(mPage, mHandler, withJid, ownerJid, chatAdapter.getCount(), Long.valueOf(mPage.PageSize), false);
			}
		});

		initPrdView();
		// Posted, so the expression data is loaded after onCreate returns rather than during view
		// setup.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				expressionItems = XMPPIconProvider.INSTANCE.getXMPPConfig().items;
				expressionIcons.setData(expressionItems);
			}
		});
	}

	private void initPrdView() {
		mPrdLayout = (LinearLayout) findViewById(R.id.ct_prd_layout);
		mPrdImg = (UleImageView) findViewById(R.id.ct_pro_icon);
		mStoreName = (TextView) findViewById(R.id.ct_pro_name);
		mColorName = (TextView) findViewById(R.id.ct_pro_color);
		mSizeName = (TextView) findViewById(R.id.ct_pro_size);
		mPrdPrice = (TextView) findViewById(R.id.ct_pro_amount);
		mPrdNum = (TextView) findViewById(R.id.ct_pro_num);

		if (null == chattingPrdObj) {
			mPrdLayout.setVisibility(View.GONE);
		}else {
			mPrdLayout.setVisibility(View.VISIBLE);
			PrdIteminfo prdIteminfo = chattingPrdObj.getPrdIteminfo();
			if (prdIteminfo.image != null && prdIteminfo.image.size() >0) {
				mPrdImg.setImageUrl(prdIteminfo.image.get(0).imgUrl, ImageType.L);
			}

			mStoreName.setText(chattingPrdObj.getStoreName());
			mColorName.setText("颜色：" + prdIteminfo.colorName);
			mSizeName.setText("尺码：" + prdIteminfo.specificationName);
			mPrdPrice.setText("￥" + UtilTools.formatCurrency(prdIteminfo.salePrice));
			mPrdNum.setText(prdIteminfo.storage + "件");

			// Each attribute row is hidden when its text is blank, so the card shows only the
			// attributes the product has.
			mColorName.setVisibility(prdIteminfo.colorName.trim().length()>0?View.VISIBLE:View.GONE);
			mSizeName.setVisibility(prdIteminfo.specificationName.trim().length()>0?View.VISIBLE:View.GONE);
		}
	}

	private void initFastResponses() {
		// With no phrases the button keeps the "true" tag set in initView and only ever sends.
		if (null != fastResponses && fastResponses.size() >0) {
			mChattingSendBtn.setText(R.string.chatting_fast_ask);
			mChattingSendBtn.setTag("false");

			for (int i = 0; i < fastResponses.size(); i++) {
				// Copied into a final local so each row's click listener keeps its own index.
				final int position = i;
				View view = LayoutInflater.from(this).inflate(R.layout.chatlist_item_fast, null);
				TextView mFastMsg = (TextView) view.findViewById(R.id.fast_text);
				mFastMsg.setText(fastResponses.get(i));
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mFastScroll.setVisibility(View.GONE);
						mChattingET.setText(fastResponses.get(position));
						mChattingET.setSelection(mChattingET.getText().length());
					}
				});
				mFastResponse.addView(view);
			}
			// Three or fewer rows let the panel shrink to its content; with more, the layout's own
			// height stays and the rows scroll.
			if (fastResponses.size() <= 3) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFastScroll.getLayoutParams();
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				mFastScroll.setLayoutParams(params);
			}
		}
	}

	private void getIntentData() {
		Intent inComing = getIntent();
		Bundle data = inComing.getExtras();
		withJid = data.getString("chat_jid");
		withName = data.getString("chat_name");							
		ownerJid = data.getString("user_name");
		chattingPrdObj = (ChattingPrdObj) data.getSerializable("chat_prd");
		id2title();

		isFromNotification = inComing.getBooleanExtra("from_chat_notification", false);
		if (isFromNotification) {
			UleLog.debug(TAG, "getIntentData get message from notification");
		}
	}

	/**
	 * Called from onServiceConnected and from every onResume; the cached messages are appended to
	 * whatever the adapter already holds.
	 */
	private void getTempData() {
		List<MessageItemObject> cache = getTempCacheMessage(withJid, ownerJid);
		if (chatAdapter == null) {
			chatAdapter = new ChatMessageListAdapter(this);
			mChattingLV.setAdapter(chatAdapter);
		}
		
		if (cache != null) {
			chatAdapter.addDatas(cache);
			// Posted so the jump to the last row happens after the list has laid out the new rows.
			mChattingLV.post(new Runnable() {
				
				@Override
				public void run() {
					mChattingLV.setSelection(chatAdapter.getCount() - 1);
				}
			});
		}
	}

	private void id2title() {
		if (! TextUtils.isEmpty(withName)) {
			titleString = withName;
		}else {
			titleString = withJid;
			// A bare address such as "abc@host" is cut to "abc" for the title; a jid without "@"
			// is shown unchanged.
			if (titleString.contains("@")) {
				titleString = StringUtils.parseName(titleString);
			}
		}

		if (chattingPrdObj != null) {
		}	
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a notification intent changes the peer. The jid, name and title are replaced and
		// the list is reset when the peer changes; the owner and product stay as they were.
		isFromNotification = intent.getBooleanExtra("from_chat_notification", false);
		if (isFromNotification) {
			UleLog.debug(TAG, "onNewIntent get message from notification");
			startFromNotification(intent);
		}
	}

	private void startFromNotification(Intent intent) {
		String oldJid = withJid;
		withJid = intent.getStringExtra("chat_jid");
		withName = intent.getStringExtra("chat_name");
		id2title();
		mTitleStr.setText(titleString);
		// The adapter is replaced only when the peer actually changes, so a notification for the
		// same chat keeps the shown rows.
		if (!TextUtils.equals(oldJid, withJid)) {
			chatAdapter = new ChatMessageListAdapter(this);
			mChattingLV.setAdapter(chatAdapter);
			// Reset with the new adapter so a stale count from the old chat is not used to
			// position the list after paging.
			addNum = 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_header_left_back:
			finish();
			break;
		case R.id.chatting_expression:
			onExpressionTextClick();
			break;
		case R.id.chatting_send:
			// The tag, not the label, decides the action: "true" sends, "false" toggles the
			// fast-response panel.
			if (mChattingSendBtn.getTag().equals("true")) {
				if (checkChatInput()) {
					// Sending comes before clearing the box; clearing fires afterTextChanged,
					// which switches the button back to fast-ask mode when phrases exist.
					sendMessage(msg);
					mChattingET.setText("");
					addMessage(msg, 0);
				}
			}else{
				mFastScroll.setVisibility(mFastScroll.getVisibility() == View.VISIBLE ? View.GONE:View.VISIBLE);
				closeExpressions();
			}
			break;

		default:
			break;
		}
	}
	private void onExpressionTextClick() {
		if (mFastScroll.getVisibility() == View.VISIBLE) {
			mFastScroll.setVisibility(View.GONE);
		}
		
		if (expressionIcons.getVisibility() == View.VISIBLE) {
			expressText.setImageResource(R.drawable.icon_expression);
			expressionIcons.setVisibility(View.GONE);
		}else {
			hideSoftKeyword();
			expressText.setImageResource(R.drawable.icon_keyboard);
			// Showing the panel hides the keyboard first, swaps the icon to a keyboard, and resets
			// the panel's current index to 0.
			expressionIcons.setCurrent(0);
			expressionIcons.setVisibility(View.VISIBLE);
		}
	}

	private boolean checkChatInput() {
		boolean status = false;
		msg = mChattingET.getText().toString();
		
		// On empty input the method returns false and msg stays the empty string.
		if (null != msg && !msg.equals("")) {
			status = true;
			// The Editable itself is passed, so the emoticon ImageSpans it carries are seen by the
			// encoder, not just the plain characters.
			msg = XMPPMessageMaker.make(mChattingET.getText());
		}
		
		return status;

	}

	// type: 0 发出的消息, 1 收到的消息
	public void addMessage(String msg, int type) {
		ChatMessage chat = null;
		// Any type other than 0 or 1 adds and stores nothing, though the list is still scrolled to
		// the end.
		switch (type) {
		case 1:
			chat = new ChatMessage(1);
			chat.msg = msg;
			chat.time = System.currentTimeMillis();
			chat.user = withJid;
			chat.self = ownerJid;
			chatAdapter.addData(chat);
			// Incoming and outgoing messages are both stored, so they reappear when history is
			// read back from the database.
			insertMessageToDatabase(chat);
			break;
		case 0:
			chat = new ChatMessage(0);
			chat.msg = msg;
			chat.time = System.currentTimeMillis();
			chat.user = withJid;
			chat.self = ownerJid;
			chatAdapter.addData(chat);
			insertMessageToDatabase(chat);
			break;

		default:
			break;
		}
		
		mChattingLV.post(new Runnable() {
			
			@Override
			public void run() {
				mChattingLV.setSelection(chatAdapter.getCount() - 1);
			}
		});
	}
	/**
	 * The outgoing intent is not started as a service; it is handed straight to the bound
	 * instance, and the chatter record is updated whether or not that instance is present.
	 */
	private void sendMessage(String msg) {
		Intent intent = new Intent(this, XMPPMsgService.class);
		intent.putExtra("start_type", 65538);
		intent.putExtra("msg_body", msg);
		intent.putExtra("msg_to", withJid);

		TempChatMessage m = new TempChatMessage();
		m.type = 0;
		m.msg = msg;
		m.time = System.currentTimeMillis();
		m.self = ownerJid;
		m.user = withJid;
		m.msgType = org.jivesoftware.smack.packet.Message.Type.chat.name();
		updateChatterDatabase(m);

		if (mBoundService != null) {
			mBoundService.getIntentDo(intent);
		}
	}

	private void loginChatting() {
		Intent start = new Intent(this, XMPPMsgService.class);
		start.putExtra("start_type", 65537);
		
		String chattinguser = PostLifeApplication.domainUser.openfireName;
		String chattingpwd = PostLifeApplication.domainUser.openfirePwd;
		
		if (chattinguser != null && chattinguser.trim().length()>0) {
			// A name without "@" gets the configured server appended, so "abc" is sent as "abc@"
			// plus XMPP_SERVER.
			int i = chattinguser.indexOf("@");
			if (i < 0) {
				start.putExtra("user_name", 
						chattinguser 
						+ "@" + PostLifeApplication.config.XMPP_SERVER);
			}else{
				start.putExtra("user_name", 
						chattinguser);
			}
			UleLog.debug(TAG, chattinguser);
		}
		// The password extra is only added when non-blank; a blank name or password leaves that
		// extra out of the intent.
		if (chattingpwd != null && chattingpwd.trim().length()>0) {
			start.putExtra("user_pwd", chattingpwd);			
		}

		if (mBoundService != null) {
			mBoundService.getIntentDo(start);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty input with phrases available puts the button in fast-ask mode; any text puts it
		// back into send mode and closes the phrase panel.
		if (s.toString().equals("") && fastResponses != null && fastResponses.size() >0) {
			mChattingSendBtn.setText(R.string.chatting_fast_ask);
			mChattingSendBtn.setTag("false");
		}else {
			mChattingSendBtn.setText(R.string.chatting_send);
			mChattingSendBtn.setTag("true");
			mFastScroll.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mChattingET) {
			closeExpressions();
		}
		
		if (v == mFastScroll && event.getAction() == MotionEvent.ACTION_MOVE) {		
			hideSoftKeyword();
		}
		// Returning false lets the views keep their default touch handling, such as cursor
		// placement and scrolling.
		return false;
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			UleLog.debug(TAG, "onServiceConnected");
			mBoundService = ((XMPPMsgService.XmppBinder) service).getService();
			// Login is requested before any history is loaded, and the database page is only read
			// when the temp cache left the list empty.
			loginChatting();

			getTempData();
			if (chatAdapter.getCount() == 0) {
				refreshPage();
				getChatRecordFromDatabase(mPage, mHandler, withJid, ownerJid, chatAdapter.getCount(), Long.valueOf(mPage.PageSize), true);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			UleLog.debug(TAG, "onServiceDisconnected");
			mBoundService = null;
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// Pushed messages reach this screen only between onResume and onStop, when this handler is
		// registered with the service.
		XMPPMsgService.setHandler(mHandler);
		getTempData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		XMPPMsgService.setHandler(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database helper and drops the inherited DAO references before unbinding
		// from the service.
		OpenHelperManager.releaseHelper();
		mHelper = null;
		messageDao = null;
		tempMessageDao = null;
		chatterDao = null;
		doUnbindService();
		((PostLifeApplication)getApplication()).remove(this);
	}

	@SuppressLint("SimpleDateFormat")
	public void referenceComplete(int new_count) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String now = UtilTools.getCurrentTime(sdf);
		String updatePrefix = getResources().getString(R.string.pull_to_refresh_last_update);		
		mPullToRefreshView.onHeaderRefreshComplete(updatePrefix + now);
		// A count of 0 marks a successful page load, a negative count means nothing more was
		// found, and a positive count only closes the refresh header.
		if (new_count == 0) {
			mChattingLV.post(new Runnable() {				
				@Override
				public void run() {
					// With addNum older rows inserted at the top, selecting row addNum - 1 keeps
					// the previously first message just below the top; for 10 new rows that is row
					// 9.
					mChattingLV.setSelection(addNum - 1);
					addNum = 0;
				}
			});
			uleappcontext.openToast(this, "刷新成功");
		}else if (new_count < 0) {
			uleappcontext.openToast(this, "没有更多消息记录");
		}
	}

	private Handler mHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 分页记录加载完成
			case 131075:
				List<MessageItemObject> rs = (List<MessageItemObject>) msg.obj;
				refreshPage();
				if (chatAdapter != null) {
					// Older rows are inserted at index 0, above the existing ones, and their count
					// is kept for the position fix in referenceComplete.
					chatAdapter.addDatas(0, rs);
					addNum = rs.size();
				}
				referenceComplete(0);
				break;
			// 网络请求出错或失败
			case 131074:
				referenceComplete(-1);
				break;
			case 131076:
				referenceComplete(-1);
				break;
			// 改从网络拉取聊天记录
			case 327681:
				// Posted so the network request starts after this message has been handled, with
				// the page index recomputed from the current count.
				post(new Runnable() {									
					@Override
					public void run() {
						refreshPage();
						getChatRecordFromNet(mPage, mHandler, withJid, ownerJid);
					}
				});
				break;
			// 网络聊天记录返回
			case 131073:
				ChatRecordViewModle item = (ChatRecordViewModle) msg.obj;
				List<MessageItemObject> records = item2message(item);
				if (chatAdapter != null) {
					chatAdapter.addDatas(0, records);
				}

				// Only an empty result closes the refresh header here; non-empty results are added
				// without calling referenceComplete.
				if (records.size() <= 0) {
					referenceComplete(-1);
				}
				break;
			// 收到服务器推送的聊天消息
			default:
				// Every other what value is treated as a pushed Smack packet.
				final org.jivesoftware.smack.packet.Message chat = (org.jivesoftware.smack.packet.Message) msg.obj;
				String from = StringUtils.parseBareAddress(chat.getFrom()); 
				UleLog.debug(TAG, "=============from" + from + "=============");
				// The resource part is stripped first, so "abc@host/res" is compared as
				// "abc@host"; packets from other peers are not shown here.
				if (from.equals(withJid)) {					
					addMessage(chat.getBody(), 1);
				}
				break;
			}
		}
	};

	/**
	 * The next page is one past the number of full pages shown; with a PageSize of 10 and 25 rows,
	 * PageIndex becomes 3.
	 */
	private void refreshPage() {		
		if (chatAdapter != null) {
			mPage.PageIndex = (chatAdapter.getCount() / mPage.PageSize) + 1;
		}
	}

	private void getFastResponse() {
		String serverUrl = PostLifeApplication.config.SERVER_ULE;

		AsyncShoppingNewGetIndexService service = new AsyncShoppingNewGetIndexService(serverUrl,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "",
				PostLifeApplication.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				this.getString(R.string.FAST_RESPONSE));

		service.setNewGetIndexServiceLinstener(new AsyncShoppingNewGetIndexService.NewGetIndexServiceListener() {

			@Override
			public void Success(httptaskresult result, IndexFeatureInfo item) {
				// The code "0000" parses to 0, so only a zero return code with a non-empty list
				// fills the phrases; on failure the button stays in send mode.
				if (item.returnCode == Integer.valueOf("0000") && item.indexInfo != null && item.indexInfo.size() >0) {
					for (IndexItemInfo indexitem : item.indexInfo) {
						// Each attribute1 value becomes one phrase; repeated successful calls
						// would append to the same list.
						fastResponses.add(indexitem.attribute1);
					}
					initFastResponses();
				}
			}

			@Override
			public void Start(httptaskresult result) {

			}

			@Override
			public void Failure(httptaskresult result) {

			}
		});

		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getChatRecordFromNet(Page page, Handler handler, String withJid, String ownerJid) {

		String serverUrl = PostLifeApplication.config.SERVER_ULE;

		AsyncGetChatRecordService service = new AsyncGetChatRecordService(serverUrl,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "",
				PostLifeApplication.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.domainUser.userID, withJid, ownerJid, "1", "20");

		service.setShoppingGetChatRecordsServiceListener(new AsyncGetChatRecordService.ShoppingGetChatRecordsServiceListener() {

			@Override
			public void Success(httptaskresult result, ChatRecordViewModle item) {
				// A null result posts nothing; return code 0 posts the records under 131073 and
				// any other code posts 131074 without an object.
				if (item != null) {
					Message msg = mHandler.obtainMessage();
					if (item.returnCode == 0) {
						msg.what = 131073;
						msg.obj = item;
					}else {
						msg.what = 131074;
					}
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void Start(httptaskresult result) {

			}

			@Override
			public void Failure(httptaskresult result) {
				mHandler.obtainMessage(131074).sendToTarget();
			}
		});

		try {
			service.getData();
		} catch (Exception e) {
		}
	}

	private List<MessageItemObject> item2message(ChatRecordViewModle item) {
		List<MessageItemObject> ret = new ArrayList<MessageItemObject>();
		// The records are walked from last to first, so the returned list is in the reverse of the
		// server's order.
		for (int i = item.chatRecordsInfo.items.size() - 1;i >= 0; i--) {
			ChatRecordItem record = item.chatRecordsInfo.items.get(i);
			ChatMessage chat = null;
			// A record whose withJid equals the peer becomes incoming (type 1), one matching the
			// owner becomes outgoing (type 0), and any other record is skipped.
			if (record.withJid.equals(withJid)) {
				chat = new ChatMessage(1);
			}else if (record.withJid.equals(ownerJid)) {
				chat = new ChatMessage(0);				
			}
			if (chat != null) {
				chat.msg = record.body;
				chat.self = ownerJid;
				chat.user = withJid;

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);  
				try {
					Date d = sdf.parse(record.time);
					chat.time = d.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}  
				ret.add(chat);
				// Every converted record is also stored, so later database page loads can return
				// it.
				insertMessageToDatabase(chat);
			}
		}
		return ret;
	}

	private void doBindService() {
		bindService(new Intent(ChattingActivity.this, 
				XMPPMsgService.class), mConnection, Context.BIND_AUTO_CREATE);
		// Tracks the bind so doUnbindService unbinds at most once.
		mIsBound = true;
	}

	private void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection); 
			mIsBound = false;
		}
	}

	public void hideSoftKeyword() {
		InputMethodManager inputManager =  
				(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		View fadeView = this.getCurrentFocus();
		// Does nothing when no view has focus; otherwise it hides the keyboard and clears that
		// focus.
		if(inputManager!=null && fadeView != null){
			inputManager.hideSoftInputFromWindow(fadeView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			fadeView.clearFocus();
		}
	}

	@Override
	public void onExpressionClick(int position, View v) {
		UleImageView uiv = (UleImageView) v;
		XMPPIconItem item = expressionItems.get(position);
		
		Editable eb = mChattingET.getEditableText();
		int start = mChattingET.getSelectionStart();
		int end = mChattingET.getSelectionEnd();
		// The emoticon's meaning text goes into the box with an 18sp image span over it, and the
		// span's source string is the item's code.
		SpannableString ss = new SpannableString(item.mean);
		Drawable d = uiv.getDrawable();
		// If the icon has not loaded a drawable yet, the click inserts nothing.
		if (d != null) {
			//防止重用同一个DRAWABLE 之前被别的地方占用了
			Drawable copy = d.getConstantState().newDrawable();
			copy.setBounds(0, 0, UtilTools.sp2px(uleappcontext, 18), UtilTools.sp2px(uleappcontext, 18));
			ImageSpan imageSpan = new ImageSpan(copy, item.code);
			ss.setSpan(imageSpan, 0, item.mean.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// A plain cursor gets the emoticon inserted there; a selection is replaced by it.
			if (start == end) {
				eb.insert(start, ss);
			} else {
				eb.replace(start, end, ss);
			}
		}
	}

	@Override
	public void onDeleteClick(View v) {
		Editable eb = mChattingET.getEditableText();
		int start = mChattingET.getSelectionStart();
		int end = mChattingET.getSelectionEnd();
		// At the very start of the text with no selection, nothing is deleted.
		if (start == end) {
			if (start > 0) {
				// When the cursor sits right after an emoticon span, the span's whole text is
				// removed at once instead of a single character.
				ImageSpan s = isCursorAfterSpan(mChattingET, start);
				if (s == null) {
					eb.delete(start -1, end);
				}else {
					eb.delete(eb.getSpanStart(s), end);
					eb.removeSpan(s);
				}								
			}
		}else {
			eb.delete(mChattingET.getSelectionStart(), mChattingET.getSelectionEnd());
		}		
	}

	private ImageSpan isCursorAfterSpan(EditText editText, int position) {
		ImageSpan span = null;	
		// Works on a copy of the text, so removing the span here leaves the editor's text
		// untouched; the span object found is the one the editor holds, which lets the caller find
		// its start there.
		SpannableStringBuilder ssb = new SpannableStringBuilder(editText.getEditableText());			
		ImageSpan imageSpans[] = ssb.getSpans(0, ssb.length(),
				ImageSpan.class);
		for (int i = 0; i < imageSpans.length; i++) {			
			span = imageSpans[i];
			int end = ssb.getSpanEnd(span);
			// The first span whose end equals the cursor position is returned.
			if (end == position) {
				ssb.removeSpan(span);
				return span;
			}

		}		
		return null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus matters; losing focus changes nothing.
		if (hasFocus) {
			onViewFocused(v);
		} 
	}
	private void onViewFocused(View v) {
		if (v == mChattingET) {
			closeExpressions();
		} 
	}

	private void closeExpressions() {
		if (expressionIcons.getVisibility() == View.VISIBLE) {
			expressionIcons.setVisibility(View.GONE);
			expressText.setImageResource(R.drawable.icon_expression);
		}
	}
}
