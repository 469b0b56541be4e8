/*
 * Scrolling view that places images at absolute positions given in grid-unit coordinates, and
 * loads image content only for pages near the visible area. Content comes either from a one-hour
 * SharedPreferences cache or from the index service; both paths call showWaterFall. showWaterFall
 * sizes pagerMap from the last item's bottom edge and adds one UleImageView per item. Pages are
 * screen-height bands: onScrollChanged updates currentPage, restores images on the page ahead and
 * recycles the page left behind. loadData clears everything and refetches, and clicking an image
 * sends a store Action to the listener set through setOnChildViewAction.
 */
package com.norvavel.ule.lifepay.ule.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingNewGetIndexService;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;
import com.norvavel.ule.common.base.domain.IndexItemInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.component.LoadingView;
import com.norvavel.ule.lifepay.ule.ui.wgt.Index;
import com.norvavel.ule.lifepay.ule.ui.wgt.StoreWgt;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 垂直流式布局，带加载页的
 * 
 */
public class ImageScrollView extends ScrollView {
	private final static String TAG = "ImageScrollView";
	/**
	 * The screen width is split into this many units, and item coordinates are multiples of one
	 * unit.
	 */
	private final static int COLUMN = 8;// 列数
	/**
	 * Index of the screen-height band that scrollY fell in at the last page change.
	 */
	private int currentPage = 0;// 当前页
	private int unit = 0;// 每列的宽度
	private AbsoluteLayout content;
	private LoadingView loading;
	private int screenHeight, screenWidth;
	/**
	 * Page index mapped to the images whose bottom edge falls in that screen-height band.
	 */
	private Map<Integer, List<ImageState>> pagerMap = new HashMap<Integer, List<ImageState>>();
	/**
	 * Spacers above and below the content, 50 dp each unless the footer height is taken from
	 * WorkingActivity.
	 */
	private View dummyHead, dummyFoot;
	private PostLifeApplication uleappcontext;
	private com.norvavel.ule.lifepay.ule.ui.wgt.Index.OnChildViewAction childViewAction;
	private LinearLayout main;
	/**
	 * Last accepted response; checkSize reads its final item.
	 */
	private IndexFeatureInfo data;
	/**
	 * SharedPreferences key for the cached response, also sent to the service.
	 */
	private String key;

	public ImageScrollView(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ImageScrollView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ImageScrollView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(final Context context) {
		// Lets main stretch to at least the viewport height, so the weighted content area and its
		// loading view fill the screen before any data arrives.
		setFillViewport(true);
		this.uleappcontext = (PostLifeApplication) context
				.getApplicationContext();
		key = uleappcontext.config.PPJ_KEY;
		main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(main, mainLayoutParams);

		dummyHead = new View(context);
		LinearLayout.LayoutParams headLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				UtilTools.dip2Px(context, 50));
		main.addView(dummyHead, headLayoutParams);

		content = new AbsoluteLayout(context);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayoutParams.weight = 1;
		main.addView(content, contentLayoutParams);

		loading = new LoadingView(context);
		AbsoluteLayout.LayoutParams loadingLayoutParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT,
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0);
		content.addView(loading, loadingLayoutParams);

		dummyFoot = new View(context);
		LinearLayout.LayoutParams footLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				UtilTools.dip2Px(context, 50));
		// Inside a WorkingActivity, the bottom spacer matches that activity's footer height.
		if (context instanceof WorkingActivity) {
			WorkingActivity a = (WorkingActivity) context;
			footLayoutParams.height = a.getFootHeight();
		}
		main.addView(dummyFoot, footLayoutParams);

		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Example: a 1080 px wide screen gives units of 135 px.
		unit = screenWidth / COLUMN;
	}

	private void showLoading() {
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
	}

	private void dismissLoading() {
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		UleLog.debug(TAG, "onScrollChanged");
		super.onScrollChanged(l, t, oldl, oldt);
		// A larger new top means the user scrolled down; an unchanged top also goes to backward,
		// which then does nothing.
		if (oldt - t < 0) {
			forward();
		} else {
			backward();
		}
	}

	private void forward() {
		int y = getScrollY();
		// Example: with a screen height of 1920 and scrollY 4000, p is 2; coming from page 1, this
		// loads page 3 and recycles page 0.
		int p = y / screenHeight;
		if (p > currentPage) {
			showPage(p + 1);
			if (currentPage - 1 >= 0) {
				unshowPage(currentPage - 1);
			}
			currentPage = p;
			UleLog.error(TAG, "forward currentPage: " + currentPage);
		}
	}

	private void backward() {
		int y = getScrollY();
		int p = y / screenHeight;
		if (p < currentPage) {
			showPage(p - 1);
			// Page currentPage + 1 is recycled only when it is not the last index in pagerMap.
			if (currentPage < pagerMap.size() - 1) {
				unshowPage(currentPage + 1);

			}
			currentPage = p;
			UleLog.error(TAG, "backward currentPage: " + currentPage);
		}
	}

	private void showPage(int p) {
		List<ImageState> imageStates = pagerMap.get(p);
		if (imageStates != null) {
			for (int i = 0; i < imageStates.size(); i++) {
				ImageState image = imageStates.get(i);
				image.resore();
			}
		}
	}

	private void unshowPage(int p) {
		List<ImageState> imageStates = pagerMap.get(p);
		if (imageStates != null) {
			for (int i = 0; i < imageStates.size(); i++) {
				ImageState image = imageStates.get(i);
				image.recycle();
			}
		}
	}

	private ImageState showBitmap(final IndexItemInfo item) {
		// attribute5 holds "left#top#right#bottom" in units; for "0#0#4#3" with 135 px units this
		// gives a 540 by 405 px view at the origin.
		final String[] coordinates = item.attribute5.split("#");
		final int[] ltrb = coordinateToPixs(coordinates);
		// Items with fewer than four coordinates are skipped and get no view.
		if (ltrb == null) {
			return null;
		}
		int w = ltrb[2] - ltrb[0];
		int h = ltrb[3] - ltrb[1];

		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				w, h, ltrb[0], ltrb[1]);
		UleImageView imageView = new UleImageView(getContext());
		imageView.setLayoutParams(layoutParams);
		imageView.setPadding(2, 2, 2, 2);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundResource(R.drawable.default_back);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the store of attribute3 in ProductActivity with StoreWgt, logs the click
				// and records ITEM_TRACK; if no listener is set, nothing is opened.
				Action action = new Action();
				action.actyName = ProductActivity.class.getName();
				action.wgtClass = StoreWgt.class.getName();
				action.parameters.put("storeId", item.attribute3);
				action.parameters.put("clmId", "BrandStreet");
				UleMobileLog.onClick(getContext(), item.attribute3, "品牌街",
						item.attribute4, uleappcontext.domainUser.userID);
				uleappcontext.ITEM_TRACK = "BRAND_STREET#" + item.attribute3;
				if (childViewAction != null) {
					childViewAction.onAction(action);
				}
			}
		});

		final ImageState imageState = new ImageState();
		imageState.bottom = ltrb[3];
		imageState.top = ltrb[1];
		imageState.image = imageView;
		imageState.src = item.imgUrl;
		// An image belongs to the page its bottom edge falls in. If that page was not created by
		// initContainer, it is created here so the image is still tracked.
		int p = ltrb[3] / screenHeight;
		List<ImageState> page = pagerMap.get(p);
		if (page == null) {
			page = new ArrayList<ImageState>();
			pagerMap.put(p, page);
		}
		page.add(imageState);
		// Pages 0 and 1 load immediately, so the first screen and the next one are filled before
		// any scrolling; later pages wait for showPage.
		if (p < 2) {
			imageState.resore();
		}
		content.addView(imageView);
		invalidate();
		return imageState;
	}

	private int[] coordinateToPixs(final String[] coordinates) {
		if (coordinates == null || coordinates.length < 4) {
			return null;
		}
		int[] ltrb = new int[4];
		for (int i = 0; i < 4; i++) {
			// Double.valueOf throws on a non-numeric part, and the int cast truncates the scaled
			// value toward zero.
			ltrb[i] = (int) (Double.valueOf(coordinates[i]) * unit);
		}
		return ltrb;
	}

	/**
	 * Takes the last item's bottom edge in pixels as the content height, or 0 when there is no
	 * data or the coordinates are unusable.
	 */
	private int checkSize() {
		int i = 0;
		if (data != null && !data.indexInfo.isEmpty()) {
			IndexItemInfo info = data.indexInfo.get(data.indexInfo.size() - 1);
			String[] coordinates = info.attribute5.split("#");
			int[] ltrb = coordinateToPixs(coordinates);
			if(ltrb!=null){
				i = ltrb[3];
			}
		}
		return i;
	}

	private void initContainer() {
		int length = checkSize();
		// Rounds up: a bottom of 5000 with a screen height of 1920 gives pages 0 to 2.
		int pagers = length / screenHeight;
		if (length % screenHeight != 0) {
			pagers += 1;
		}
		for (int i = 0; i < pagers; i++) {
			List<ImageState> p = new ArrayList<ImageState>();
			// Replaces the lists under these keys but does not clear other keys; release does
			// that.
			pagerMap.put(i, p);
		}
		currentPage = 0;
	}

	private void showWaterFall(List<IndexItemInfo> items) {
		initContainer();
		for (int i = 0; i < items.size(); i++) {
			IndexItemInfo item = items.get(i);
			showBitmap(item);
		}
	}

	private boolean getCacheData(String key) {
		boolean b = false;
		long cacheTime = 0l;
		// A missing or non-numeric timestamp makes Long.valueOf throw, so the method returns false
		// and a network fetch follows.
		try {
			cacheTime = Long.valueOf(uleappcontext
					.getSharedPreferences(key + "_time"));
			long now = System.currentTimeMillis();
			// cache expires after one hour
			if (now - cacheTime > 3600000L) {
				// Only the data entry is removed; the timestamp stays, so the next call fails this
				// age check again.
				uleappcontext.removeSharedPreferences(key);
				return b;
			}
		} catch (Exception e) {
			return b;
		}
		String data = uleappcontext.getSharedPreferences(key);
		if (data != null) {
			JSONObject jsn;
			try {
				jsn = new JSONObject(data);
				IndexFeatureInfo info = new IndexFeatureInfo(jsn);
				if (info != null
						&& info.returnCode == Integer.valueOf("0000").intValue()
						&& info.indexInfo != null) {
					this.data = info;
					showWaterFall(info.indexInfo);
					dismissLoading();
				}
				// True once the cached string parses as JSON, even if it fails the return-code
				// check, and getData then skips the network request.
				b = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * Stores the raw response and its save time side by side; getCacheData reads both back.
	 */
	private void saveCache(String key, String ret) {
		uleappcontext.setSharedPreferences(key, ret);
		uleappcontext.setSharedPreferences(key + "_time",
				String.valueOf(System.currentTimeMillis()));
	}

	public void loadData() {
		// Runs 300 ms later on the view's thread: it drops the current images, returns to the top,
		// then fetches with an empty flag, so no location is sent.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				release();
				scrollTo(0, 0);
				getData("");
			}
		}, 300);
	}

	public void release() {
		Collection<List<ImageState>> states = pagerMap.values();
		Iterator<List<ImageState>> it = states.iterator();
		while (it.hasNext()) {
			List<ImageState> page = it.next();
			for (int i = 0; i < page.size(); i++) {
				ImageState s = page.get(i);
				// Only tracked image views are removed; the loading view stays in content and is
				// shown again until new data arrives.
				content.removeView(s.image);
			}
		}
		pagerMap.clear();
		showLoading();
	}

	/**
	 * One positioned image with its URL; recycle cancels loading and drops the drawable, and
	 * resore loads the URL again with the application's display options.
	 */
	class ImageState {
		String src;
		int bottom;
		int top;
		UleImageView image;
		boolean isRecycled = false;

		void recycle() {
			if (image != null) {
				image.cancelLoadImage();
				Drawable d = image.getDrawable();
				if (d != null) {
					d.setCallback(null);
				}
				image.setImageDrawable(null);
				isRecycled = true;
			}
		}

		void resore() {
			if (src != null) {
				ImageLoader.getInstance().displayImage(src, image,
						uleappcontext.option);
			}
		}
	}

	public void setOnChildViewAction(
			com.norvavel.ule.lifepay.ule.ui.wgt.Index.OnChildViewAction listener) {
		this.childViewAction = listener;

	}

	public void getData(String flag) {
		// A cache hit returns early, so no request or toast follows.
		if (getCacheData(key)) {
			return;
		}
		String lat = "", lon = "";
		Location location = uleappcontext.getLocation();
		if (location != null) {
			// Latitude and longitude are sent only when the flag is "1" and a location is
			// available; otherwise both stay empty.
			if (flag.equals("1")) {
				lat = String.valueOf(location.getLatitude());
				lon = String.valueOf(location.getLongitude());
			}
		}

		AsyncShoppingNewGetIndexService task = new AsyncShoppingNewGetIndexService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, "main"
						+ PostLifeApplication.MSGID, uleappcontext.config.marketId,
				uleappcontext.dev.deviceInfo.deviceinfojson(), this.key, flag, lat,
				lon);
		task.setNewGetIndexServiceLinstener(new AsyncShoppingNewGetIndexService.NewGetIndexServiceListener() {

			@Override
			public void Success(httptaskresult data, IndexFeatureInfo domain) {
				uleappcontext.endLoading();
				if (domain == null || domain.returnCode != Integer.valueOf("0000").intValue()
						|| domain.indexInfo == null) {

					Toast.makeText(getContext(), "获取信息失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					ImageScrollView.this.data = domain;
					// The raw response, cast to String, is what gets cached, so the next
					// getCacheData parses this same JSON.
					String ret = (String) data.Response;
					saveCache(key, ret);
					showWaterFall(domain.indexInfo);
					dismissLoading();
				}
			}

			@Override
			public void Start(httptaskresult data) {

			}

			@Override
			public void Failure(httptaskresult data) {
				uleappcontext.endLoading();
				Toast.makeText(getContext(), "获取信息失败", Toast.LENGTH_SHORT)
						.show();
			}
		});
		try {
			task.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
