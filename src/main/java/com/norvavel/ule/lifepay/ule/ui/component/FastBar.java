/*
 * Builds a bar of absolutely positioned shortcut buttons from server index data, on a grid of
 * eight columns across the screen width. After construction a posted task loads the data. It uses
 * a cached response if one is under an hour old, and otherwise calls an async service whose raw
 * reply is cached with a timestamp. matchInfo groups items by the classify tag in attribute3, and
 * showData rewrites each group's attribute5 rectangles so the groups stack vertically. mergeData
 * then pairs normal and pressed items by title prefix into buttonDatas, and showButtons rebuilds
 * the child views. Clicks go to the OnChildViewAction listener, and the load-finished listener is
 * told when a load ends.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingNewGetIndexService;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;
import com.norvavel.ule.common.base.domain.IndexItemInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.wgt.Index;
import com.norvavel.ule.lifepay.ule.ui.wgt.PersonalOrderList;
import com.norvavel.ule.lifepay.ule.util.String2Double;
import com.norvavel.ule.log.UleMobileLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷按钮条。显示低栏按扭，并动态计算按扭的位置和数量。
 * 
 * @category com.norvavel.ule.lifepay.ule.ui.component.FastBar
 * 
 */
public class FastBar extends AbsoluteLayout{

	/**
	 * Merged state of one button: the normal ("_1") and pressed ("_2") items that share a title
	 * prefix fill the two url/colour pairs of one instance.
	 */
	class ButtonData
	{
		/**
		 * Rectangle as "left#top#right#bottom" in column units, turned into pixels by
		 * coordinateToPixs; each merged item overwrites it, so the last item of a pair wins.
		 */
		public String position;

		/**
		 * Colour parsed from attribute4 as hex and cast to int, e.g. "FF336699" gives 0xFF336699,
		 * a negative int.
		 */
		public int color_normal;
		public int color_press;
		public String normal_url;
		public String press_url;
		public Action action;
		public String text;
	}
	
	private final static int BUTTON_ITEM_ID = 1;

	//默认列数
	private final static int COLUMN = 8;

	/**
	 * Pixels per column, set once in initView; a 1080-pixel-wide screen gives 1080 / 8 = 135.
	 */
	private int unit = 0;

	private PostLifeApplication app;

	/**
	 * map<String, ButtonData>,其中ButtonData存放按扭的相关数据。String为按扭标题中下划线前的部分。
	 */
	private Map<String, ButtonData> buttonDatas = new HashMap<String, ButtonData>();

	public FastBar(Context context) {
		
		super(context);
		initView(context);

	}

	public FastBar(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		initView(context);

	}

	public FastBar(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		initView(context);

	}

	/**
	 * 初始化组件
	 * 
	 * @param context
	 */
	private void initView(final Context context) {

		// The cast requires the application object to be a PostLifeApplication, or a
		// ClassCastException is thrown here.
		app = (PostLifeApplication) context.getApplicationContext();
		// 总宽度/需要显示的列
		unit = getContext().getResources().getDisplayMetrics().widthPixels
				/ COLUMN;

		// Posting defers the load until the view's message queue runs, so listeners set right
		// after construction are in place before getDataFinish calls them.
		this.post(new Runnable() {

			@Override
			public void run() {
				getData();

			}
		});

	}

	/**
	 * Receives a button's Action on click; with no listener set, clicks are only logged.
	 */
	private Index.OnChildViewAction childViewAction;

	/**
	 * 设置业务响应 Lisenter
	 * 
	 * @param listener
	 */
	public void setOnChildViewAction(Index.OnChildViewAction listener) {
		this.childViewAction = listener;
	}

	public interface OnLoadDataFinishListener {
		void onDataLoadFinish();
	}

	/**
	 * Called when a load ends: after cached or server data is applied, and on service failure.
	 */
	private OnLoadDataFinishListener finishListener;

	public void setOnLoadDataFinishListener(OnLoadDataFinishListener listener) {
		this.finishListener = listener;
	}

	/**
	 * 合并数据。
	 */
	private void mergeData(List<IndexItemInfo> itemInfos) {

		// An empty group clears every entry merged so far, including entries from groups merged
		// earlier in the same getDataFinish pass.
		if (itemInfos.size() == 0) {
			// 如果Server没有数据，则需要把本地的数据清除
			buttonDatas.clear();
			return;
		}

		for (int i = 0; i < itemInfos.size(); i++) {
			IndexItemInfo iif = itemInfos.get(i);
			
			// Titles look like "0001_1"; titles without exactly one underscore are skipped.
			String[] s = iif.title.split("_");

			// 按扭的Item包含2个值，中以下划线分隔。
			if (s.length != 2) {
				continue;
			}

			// 例："0001_1"
			String id = s[0];

			// Removing and re-putting the entry lets the second item of a pair complete the
			// ButtonData created by the first, in either arrival order.
			ButtonData buttonData = buttonDatas.remove(id);
			if (buttonData == null) {
				buttonData = new ButtonData();
			}
			// "1":普通、"2":按下
			String type = s[1];

			buttonData.text = id;
			buttonData.position = iif.attribute5;

			// If Action construction fails, action keeps its previous value, which is null for a
			// new entry, and clicks on that button reach no listener.
			try {
				buttonData.action = new Action(getContext(), iif);
			} catch (Exception e) {

				e.printStackTrace();
			}

			if (type.equals("1")) {
				buttonData.normal_url = iif.imgUrl;
				// attribute4 is read as base 16; a value that is not hex throws
				// NumberFormatException out of mergeData.
				long l = Long.valueOf(iif.attribute4, 16);
				buttonData.color_normal = (int) l;

			} else if (type.equals("2")) {
				buttonData.press_url = iif.imgUrl;
				long l = Long.valueOf(iif.attribute4, 16);
				buttonData.color_press = (int) l;
			}

			buttonDatas.put(id, buttonData);
		}

	}

	private TextView orderNumber;

	/**
	 * 显示按扭条
	 */
	private void showButtons() {

		// A reload replaces the buttons shown before.
		removeAllViews();
		// HashMap order sets only the order in which children are added; placement comes from each
		// button's absolute rectangle.
		Set<String> keys = buttonDatas.keySet();
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {

			String key = it.next();
			ButtonData bd = buttonDatas.get(key);

			boolean tap = false;

			// Buttons that open PersonalOrderList get the framed variant carrying the order-count
			// badge.
			if (bd.action != null && bd.action.wgtClass.equals(PersonalOrderList.class.getName())) {
				tap = true;
			}

			

			addButton(bd, tap);

		}
	}

	/**
	 * 添加一个按扭
	 * 
	 * @param bd
	 */
	private void addButton(ButtonData bd, boolean tap) {

		if (tap) {
			addTapButton(bd);
		} else {
			addButton(bd);
		}
	}

	/**
	 * 当按钮是点击按钮的时候，一些订单信息会在按钮上。不能用普通方法直接显示
	 * 
	 * @param buttonData
	 */
	private void addTapButton(ButtonData buttonData) {

		FrameLayout f = new FrameLayout(getContext());

		// 位置换算
		String[] coordinates = buttonData.position.split("#");
		// A position with fewer than four parts yields null, and the button is skipped before any
		// view is added.
		int[] ltrb = coordinateToPixs(coordinates);

		if (ltrb != null) {

			int w = ltrb[2] - ltrb[0];
			int h = ltrb[3] - ltrb[1];

			AbsoluteLayout.LayoutParams layoutParams = new LayoutParams(w, h,
					ltrb[0], ltrb[1]);
			f.setLayoutParams(layoutParams);

		} else {
			return;
		}
		FastBarItem item = new FastBarItem(getContext());
		item.setData(buttonData);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		f.addView(item, params);

		// 右上角的订单气泡数字框
		/*
		 * 设计图上的像素数值
		 */
		float screenW = 720;

		// Ratio of the 720-pixel design width to the screen width: a 1080-pixel screen gives
		// 0.667.
		float scale = screenW
				/ getContext().getResources().getDisplayMetrics().widthPixels;

		// The field keeps only the badge of the latest tap button built, and setOrderNumber
		// updates that one.
		orderNumber = new TextView(getContext());
		orderNumber.setGravity(Gravity.CENTER);
		orderNumber.setTextColor(Color.WHITE);
		orderNumber.setTextSize(12);
		orderNumber.setBackgroundResource(R.drawable.bg_prompt_r);
		orderNumber.setVisibility(GONE);
		// 55 design pixels scaled to the screen: on a 1080-pixel screen, 55 / 0.667 gives 82
		// pixels square.
		FrameLayout.LayoutParams orderNumberParams = new FrameLayout.LayoutParams((int) (55 / scale),
				(int) (55 / scale));
		orderNumberParams.gravity = Gravity.TOP | Gravity.RIGHT;
		f.addView(orderNumber, orderNumberParams);

		item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (v instanceof FastBarItem) {
					FastBarItem fbi = (FastBarItem) v;
					ButtonData d = fbi.getData();
					// d.text holds the title prefix, so clicks are logged under the button id.
					UleMobileLog.onClick(getContext(), "", "首页功能", d.text,
							PostLifeApplication.domainUser.userID);

					if ((FastBar.this.childViewAction != null)
							&& (d.action != null)) {
						FastBar.this.childViewAction
								.onAction(d.action);
					}
				}

			}

		});
		this.addView(f);
	}

	/**
	 * 添加一个按扭控件
	 * 
	 * @param bd
	 *            按扭数据
	 */
	private void addButton(ButtonData bd) {

		FastBarItem item = new FastBarItem(getContext());

		// 位置换算
		String[] coordinates = bd.position.split("#");
		// Same conversion as the tap variant; an invalid position adds no view.
		int[] ltrb = coordinateToPixs(coordinates);

		if (ltrb != null) {

			int w = ltrb[2] - ltrb[0];
			int h = ltrb[3] - ltrb[1];

			AbsoluteLayout.LayoutParams layoutParams = new LayoutParams(w, h,
					ltrb[0], ltrb[1]);
			item.setLayoutParams(layoutParams);

			item.setData(bd);

			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (v instanceof FastBarItem) {
						FastBarItem fbi = (FastBarItem) v;
						ButtonData d = fbi.getData();

						UleMobileLog.onClick(getContext(), "", "首页功能", d.text,
								PostLifeApplication.domainUser.userID);

						// 普通功能的按钮，直接响应业务
						if ((FastBar.this.childViewAction != null)
								&& (d.action != null)) {
							FastBar.this.childViewAction
									.onAction(d.action);
						}
					}

				}

			});

			this.addView(item);

		}

	}

	/**
	 * 将表示按扭位置的字符串转化为对应像素信息
	 * 
	 * @param coordinates
	 *            按扭的位置信息字符串数组
	 * @return 按扭的像素值。为空时，说明表示位置信息的字符串数组不合法。
	 */
	private int[] coordinateToPixs(String[] coordinates) {

		int[] ltrb = null;
		if (coordinates != null && coordinates.length >= 4) {
			ltrb = new int[4];
			for (int i = 0; i < 4; i++) {
				// Each column-unit value times unit, truncated: with unit 90, "0#0#2#1.33" gives
				// [0, 0, 180, 119], a 180 by 119 button.
				ltrb[i] = (int) (Double.valueOf(coordinates[i]) * unit);
			}
		}
		return ltrb;
	}

	/**
	 * 显示订单数
	 * 
	 * @param number
	 *            如果数量大于0 则显示,如果数量是0 则隐藏
	 */
	public void setOrderNumber(int number) {
		// Before any tap button exists this call has no effect.
		if (orderNumber != null) {
			if (number > 0) {
				orderNumber.setVisibility(VISIBLE);
				// Counts above 99 show "99+"; zero or negative hides and empties the badge.
				if (number > 99) {
					orderNumber.setText("99+");
				} else {
					orderNumber.setText(String.valueOf(number));
				}
			} else {
				orderNumber.setVisibility(GONE);
				orderNumber.setText("");
			}
		}
	}

	/**
	 * 用于加载网络服务器的数据
	 */
	public void getData() {
		// 首先在本地缓存中寻找，未找到再执行网络操作
		if (getCacheData()) {
			UleLog.debug("test", "getCacheData true");
			return;
		}
		// Requests the index content for the FAST_BAR key; the listener below handles the reply.
		AsyncShoppingNewGetIndexService ser = new AsyncShoppingNewGetIndexService(
				app.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, "",
				app.config.marketId, app.dev.deviceInfo.deviceinfojson(),
				app.config.FAST_BAR);
		ser.setNewGetIndexServiceLinstener(new AsyncShoppingNewGetIndexService.NewGetIndexServiceListener() {

			@Override
			public void Success(httptaskresult result, IndexFeatureInfo item) {

				// Integer.valueOf("0000") is 0. Only a zero code with a non-null list is cached,
				// while getDataFinish runs on every success and checks the code again.
				if (item.returnCode == Integer.valueOf("0000")) {
					if (item.indexInfo != null) {
						String str = (String) result.Response;
						// The raw response string is cached so getCacheData can rebuild an
						// IndexFeatureInfo from it without a request.
						app.setSharedPreferences(app.config.FAST_BAR,
								str);
						app.setSharedPreferences(app.config.FAST_BAR + "_time",
								Long.toString(System.currentTimeMillis()));
					}
				}
				getDataFinish(item);
			}

			@Override
			public void Start(httptaskresult result) {

			}

			@Override
			public void Failure(httptaskresult result) {

				// On failure the existing buttons stay as they are; only the listener is told.
				if (finishListener != null) {
					finishListener.onDataLoadFinish();
				}
			}
		});
		// If starting the request throws, the exception is printed and finishListener is not
		// called.
		try {
			ser.getData();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 从本地缓存中获取数据
	 * 
	 * @return true 则读取成功，false读取失败
	 */
	private boolean getCacheData() {
		try {
			// A missing or unparsable timestamp throws, and the catch sends getData to the
			// network.
			long time = Long.valueOf(app.getSharedPreferences(app.config.FAST_BAR + "_time"));
			long nowTime = System.currentTimeMillis();
			// 3,600,000 ms is one hour. Only the response is removed here; the old timestamp stays
			// until the next successful reply overwrites it.
			if ((nowTime - time) > (1000 * 60 * 60)) {
				// 如果当前时间与保存缓存的时间差值大于一个小时则需要重新获取服务器返回的数据。
				app.removeSharedPreferences(app.config.FAST_BAR);
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		String result = app.getSharedPreferences(app.config.FAST_BAR);

		// json 解析
		if (result != null)
		{
			try
			{
				JSONObject jsn = new JSONObject(result);
				IndexFeatureInfo feature = new IndexFeatureInfo(jsn);
				// Returns true once the JSON parses, even when getDataFinish applies nothing
				// because returnCode is non-zero.
				getDataFinish(feature);
				return true;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		else
		{
			return false;
		}

	}

	/**
	 * Removes both the cached response and its timestamp.
	 */
	public void removeFastBarCache()
	{
		app
				.removeSharedPreferences(app.config.FAST_BAR);
		app.removeSharedPreferences(app.config.FAST_BAR + "_time");
	}

	/**
	 * 当数据加载完毕后
	 * 
	 * @param feature
	 */
	private void getDataFinish(IndexFeatureInfo feature) {

		if (feature.returnCode == Integer.valueOf("0000")) {

			if (feature.indexInfo != null) {
				// Clearing first means buttons absent from the new data disappear once showButtons
				// rebuilds the views.
				buttonDatas.clear();
				Map<String, List<IndexItemInfo>> mapInfos = showData(feature.indexInfo);
				// Groups are merged in HashMap order, not the sorted order used by showData;
				// entries are keyed by id, so order matters only to the empty-group clearing in
				// mergeData.
				for (Entry<String, List<IndexItemInfo>> entry : mapInfos
						.entrySet()) {
					String valueKey = entry.getKey();
					List<IndexItemInfo> itemInfos = mapInfos.get(valueKey);

					mergeData(itemInfos);
				}

				showButtons();

			}
		}

		if (finishListener != null) {
			finishListener.onDataLoadFinish();
		}
	}

	/**
	 * 动态生成首页按扭条
	 * 
	 * @param indexInfo
	 *            指标集合列表
	 * @return 指标集合列表
	 */
	private Map<String, List<IndexItemInfo>> showData(
			List<IndexItemInfo> indexInfo) {
		Map<String, List<IndexItemInfo>> mapInfos = matchInfo(indexInfo);

		/**
		 * 排序list的内容，按key
		 */
		List<Entry<String, List<IndexItemInfo>>> mappingList = new ArrayList<Entry<String, List<IndexItemInfo>>>(
				mapInfos.entrySet());
		// 通过比较器实现比较排序
		Collections.sort(mappingList,
				new Comparator<Map.Entry<String, List<IndexItemInfo>>>() {
					// Keys compare as strings, so "10" sorts before "2"; this order decides which
					// group sits higher.
					public int compare(Map.Entry<String, List<IndexItemInfo>> mapping1,
							Map.Entry<String, List<IndexItemInfo>> mapping2) {
						return mapping1.getKey().compareTo(mapping2.getKey());
					}
				});
		// Running top edge, in column units, for the next group; each group's last item moves it
		// to that item's bottom.
		String b_h = "0";
		for (Entry<String, List<IndexItemInfo>> entry : mappingList) {

			System.out.println(entry.getKey() + ":" + entry.getValue());
			List<IndexItemInfo> itemInfos = entry.getValue();
			// When one group holds every item, its server positions are kept unchanged.
			if (indexInfo != null && itemInfos != null
					&& indexInfo.size() == itemInfos.size()) {
				// 如果 只有一个集合那么不排列添加到列表
				continue;
			}
			if (itemInfos != null && itemInfos.size() > 0){
				int totalItemSize = itemInfos.size();
				// Items come in normal/pressed pairs, so half the item count is the number of
				// buttons.
				int itemSize = totalItemSize / 2;
				// Width and height are read from the first item's right and bottom fields, which
				// equal its size only when it starts at 0#0.
				String[] coordinates1 = itemInfos.get(0).attribute5.split("#");
				double defaultW = 2d;
				double defaultH = 1.33d;
				try {
					if (coordinates1.length == 4) {
						defaultW = Double.parseDouble(coordinates1[2]);
						defaultH = Double.parseDouble(coordinates1[3]);

					}
				} catch (Exception ex) {
					UleLog.excaption(ex);
				}

				String H_String = String.valueOf(defaultH);

				// Buttons that fit across eight columns: width 2 gives 4, width 1.5 gives
				// ceil(5.33) = 6.
				int defaultRow = (int) Math.ceil(COLUMN / defaultW);
				// Math.ceil 向上取整
				UleLog.error("defaultRow", String.valueOf(defaultRow));
				// For example, 3 buttons (6 items) give rowW = unit(6) = 2.67, so items 4 and 5
				// span 5.34 to 8.01 at top b_h.
				if (itemSize <= defaultRow) {// 当数据的数量没有超过行数时，统一的排列后行
					double rowW = unit(totalItemSize);
					for (int i = 0; i < totalItemSize; i++) {
						String[] coordinates = itemInfos.get(i).attribute5
								.split("#");
						if (coordinates.length == 4) {
							// i / 2 maps both items of a pair to the same slot.
							coordinates[0] = String.valueOf((i / 2) * rowW);

							coordinates[1] = String.valueOf("" + b_h);
							coordinates[2] = String
									.valueOf(((i / 2 + 1) * rowW));
							coordinates[3] = String.valueOf(String2Double
									.sum(coordinates[1], H_String));
							itemInfos.get(i).attribute5 = createNewPoint(
									coordinates[0], coordinates[1],
									coordinates[2], coordinates[3]);
							UleLog.error("attribute50",
									String.valueOf(itemInfos.get(i).attribute5));
							if (i == totalItemSize - 1) {
								b_h = coordinates[3];
							}
						}

					}
				} else if (defaultW <= 2 && itemSize == 5) // 特殊的排列 当其中有5个视图时自行单独规定其的样式
				{

					// Ten items with default width 2: the first two buttons split the top row at
					// width unit(4) = 4, and the other three share the next row at width unit(6) =
					// 2.67.
					for (int i = 0; i < totalItemSize; i++) {
						if (i < 4) {
							double rowW = unit(4);
							String[] coordinates = itemInfos.get(i).attribute5
									.split("#");
							if (coordinates.length == 4) {
								coordinates[0] = String
										.valueOf((i / 2) * rowW);
								coordinates[1] = String.valueOf("" + b_h);
								coordinates[2] = String
										.valueOf(((i / 2 + 1) * rowW));
								coordinates[3] = String.valueOf(String2Double
										.sum(coordinates[1], H_String));
								itemInfos.get(i).attribute5 = itemInfos.get(i).attribute5 = createNewPoint(
										coordinates[0], coordinates[1],
										coordinates[2], coordinates[3]);
								UleLog.error("attribute51",
										String.valueOf(itemInfos.get(i).attribute5));
								if (i == totalItemSize - 1) {
									b_h = coordinates[3];
								}
							}
						} else {
							double rowW = unit(6);
							String[] coordinates = itemInfos.get(i).attribute5
									.split("#");
							if (coordinates.length == 4) {
								coordinates[0] = String
										.valueOf(((i - 4) / 2) * rowW);
								// The second row sits one height below b_h; b_h is not moved
								// during the first row.
								coordinates[1] = String.valueOf(String2Double
										.sum(b_h, H_String));
								coordinates[2] = String
										.valueOf((((i - 4) / 2 + 1) * rowW));
								coordinates[3] = String.valueOf(String2Double
										.sum(H_String, coordinates[1]));
								itemInfos.get(i).attribute5 = itemInfos.get(i).attribute5 = createNewPoint(
										coordinates[0], coordinates[1],
										coordinates[2], coordinates[3]);
								UleLog.error("attribute53",
										String.valueOf(itemInfos.get(i).attribute5));
							}
							// After the last item, b_h is the bottom of the second row, two
							// heights below the group's top.
							if (i == totalItemSize - 1) {
								b_h = coordinates[3];
							}
						}
					}

				} else {
					

					/* 视图的总行数 **/
					int row = (itemSize / defaultRow);
					// row becomes the ceiling of itemSize / defaultRow.
					if (itemSize > (defaultRow * row)) {
						if (itemSize > (defaultRow * row)
								&& itemSize <= (defaultRow * (row + 1)))
							row = row + 1;
					}
					/* 非双数的视图所占的行 **/
					int num = (defaultRow * row) - itemSize;
					int g = (defaultRow * 2) - 2;// 非满行每行的视图数
					int j = defaultRow * 2;// 满行每行的视图数
					// a counts short rows placed, b counts full rows. Example: defaultRow 4 with 7
					// buttons gives row 2, num 1, g 6, j 8: items 0 to 5 form a 3-button row, and
					// items 6 to 13 a 4-button row one height lower.
					int a = 0;
					int b = 0;
					for (int i = 0; i < totalItemSize; i++) {
						// The first num rows each hold one button fewer than a full row.
						if(a < num){
							double rowW = unit(g);
							String[] coordinates = itemInfos.get(i).attribute5
									.split("#");
							if (coordinates.length == 4) {
								coordinates[0] = String
										.valueOf(((i - (g * a)) / 2)
												* rowW);

								coordinates[1] = String
										.valueOf(String2Double.sum(
												b_h,
												String.valueOf(String2Double
														.mul(H_String, String.valueOf(a)))));
								coordinates[2] = String.valueOf((((i - (g * a))
										/ 2 + 1) * rowW));
								coordinates[3] = String.valueOf(String2Double
										.sum(H_String, coordinates[1]));
								itemInfos.get(i).attribute5 = itemInfos.get(i).attribute5 = createNewPoint(
										coordinates[0], coordinates[1],
										coordinates[2], coordinates[3]);
								UleLog.error("attribute54",
										String.valueOf(itemInfos.get(i).attribute5));
								if (i == totalItemSize - 1) {
									b_h = coordinates[3];
								}
							}
							// a grows after every g items, moving later items down one short row.
							if (i != 0) {
								if ((i + 1) % g == 0)
									a++;
							}
						}else
						{
							// Full rows divide the eight columns among defaultRow buttons.
							double rowW = unit((defaultRow * 2));
							String[] coordinates = itemInfos.get(i).attribute5
									.split("#");
							if (coordinates.length == 4) {
								coordinates[0] = String
										.valueOf(((i - (g * a) - (j * b)) / 2)
												* rowW);

								// Top equals b_h plus b full-row heights plus a short-row heights.
								coordinates[1] = String
										.valueOf(String2Double.sum(
												b_h,
												String.valueOf(String2Double.sum(""
														+ String2Double.mul(H_String, String.valueOf(b)), String.valueOf(a * defaultH)))));
								coordinates[2] = String
										.valueOf((((i - (g * a) - (j * b)) / 2 + 1) * rowW));
								coordinates[3] = String.valueOf(String2Double
										.sum(H_String, coordinates[1]));
								itemInfos.get(i).attribute5 = itemInfos.get(i).attribute5 = createNewPoint(
										coordinates[0], coordinates[1],
										coordinates[2], coordinates[3]);
								UleLog.error("attribute55",
										String.valueOf(itemInfos.get(i).attribute5));
								if (i == totalItemSize - 1) {
									b_h = coordinates[3];
								}
							}
							// b counts full rows completed after the short rows.
							if (i != 0) {
								if ((i - (g * a) + 1) % j == 0)
									b++;
							}
						}
					}

				}
			}
		}
		// The lists hold the same IndexItemInfo objects as feature.indexInfo, so the rewritten
		// attribute5 values are what mergeData reads.
		return mapInfos;
	}

	/**
	 * 从数据中匹配出符合条件的模块数据
	 * 
	 * @param indexInfo
	 *            指标集合列表
	 * @return Map<String, List<IndexItemInfo>>类型 根据条件重新生成的指标集
	 */
	private Map<String, List<IndexItemInfo>> matchInfo(
			List<IndexItemInfo> indexInfo) {
		// Groups items by their classify value; an item not accepted by a minVersion entry joins
		// no group.
		Map<String, List<IndexItemInfo>> mapInfos = new HashMap<String, List<IndexItemInfo>>();
		List<IndexItemInfo> itemInfos;
		itemInfos = new ArrayList<IndexItemInfo>();
		if (indexInfo != null && indexInfo.size() > 0) {
			for (int i = 0, size = indexInfo.size(); i < size; i++) {
				try {
					List<IndexItemInfo> itemInfos1 = new ArrayList<IndexItemInfo>();
					// attribute3 holds "key|value" pairs joined by "#", e.g.
					// "minVersion|20#classify|1"; pairs are handled left to right.
					String[] ps = indexInfo.get(i).attribute3.split("#");
					for (int a = 0; a < ps.length; a++) {
						int index = ps[a].indexOf("|");
						if (index > 0) {
							String key = ps[a].substring(0, index);
							String value = ps[a].substring(index + 1);
							// An item is accepted when the app versionCode is at least the value,
							// so classify must follow minVersion to take effect.
							if (key.equals("minVersion")) {
								if (app.packageinfo.versionCode >= Integer
										.parseInt(value)) {
									itemInfos1.add(indexInfo.get(i));
								}
							}
							// A versionCode above maxVersion drops the item again; a maxVersion
							// placed after classify comes too late to keep it out of the group.
							if (key.equals("maxVersion"))
								if (app.packageinfo.versionCode > Integer
										.parseInt(value))
									if (itemInfos1 != null
											&& itemInfos1.size() > 0) {
										try {
											itemInfos1.remove(indexInfo.get(i));
										} catch (Exception ex) {
											UleLog.excaption(ex);
										}

									}
							if (itemInfos1 != null && itemInfos1.size() > 0) {

								if (key.equals("classify")) {
									if (mapInfos.containsKey(value)) {
										mapInfos.get(value).addAll(itemInfos1);
									} else {

										// The item's own list becomes the group list the first
										// time a classify value appears; later items are appended
										// to it.
										mapInfos.put(value, itemInfos1);
									}
								}
							}
						}
					}
				} catch (Exception ex) {
					// A failing item, e.g. with a non-numeric version, is logged and skipped, and
					// the loop moves on to the next item.
					UleLog.excaption(ex);
				}
			}
		}
		return mapInfos;
	}

	/**
	 * 创建新的数据源
	 * 
	 * @param array0
	 * @param array1
	 * @param array2
	 * @param array3
	 * @return
	 */
	private String createNewPoint(String array0, String array1, String array2,
			String array3) {
		// Joins the four parts in "left#top#right#bottom" form, e.g. "0.0#0#2.67#1.33".
		return array0 + "#" + array1
				+ "#" + array2
				+ "#" + array3;
	}

	/**
	 * 求出值unit值 保留两位小数
	 * 
	 * @param itemSize
	 * @return
	 */
	private double unit(int itemSize) {
		// Column units per button for an item count: unit(6) is 8 / 3 = 2.666..., rounded to 2.67.
		double ft = COLUMN / (itemSize / 2d);
		BigDecimal bd = new BigDecimal(ft);
		// floatValue widens back to the double nearest float 2.67, slightly above 2.67, so
		// String.valueOf results in showData carry extra digits.
		return bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

}
