/*
 * The panel keeps the chosen promotion, brand and city in fields. Each setter writes its field and
 * its label together, so picker results, reset and setData all share one path. setData loads the
 * option lists and the starting choice, then registers the panel with the activity; close() clears
 * that registration and detaches the view. The price fields and the checkbox are read only when OK
 * is pressed, so reset changes the panel alone until then.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.BrandInfo;
import com.norvavel.ule.common.ule.domain.ListPromotionInfo;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.FilterActivity;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventFilterInfo;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventStoreFilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter panel that a product list or a store slides over its ProductActivity: promotion,
 * brand and region (each picked in FilterActivity), a price range and free postage ("1"). "确定"
 * sends the choice to the list (4360) or the store (4361) and closes the panel.
 */
public class FilterList extends LinearLayout implements ProductActivity.FilterInfo {

	/**
	 * The host activity. It holds the panel registration through setFilterInfo, opens pickers
	 * through gotoJump and receives the result event through its wgt container.
	 */
	private ProductActivity activity;
	private List<ListPromotionInfo> promotionInfos;
	private List<BrandInfo> brandInfos;
	private ListPromotionInfo mPromotionInfo;
	private BrandInfo mBrandInfo;
	/**
	 * An empty city means all regions. setPlace turns null into "", so later code can call
	 * length() without a check.
	 */
	private String mCity = "";
	/**
	 * Set only by setData and read at OK to choose between the store event and the list event; it
	 * stays false until setData is called.
	 */
	private boolean isStore;
	private TextView promotionText, brandText, cityText;
	private EditText minPrice, maxPrice;
	private CheckBox service;

	public FilterList(ProductActivity activity) {
		super(activity);
		this.activity = activity;
		inflate(activity, R.layout.filter_list_layout, this);
		promotionText = (TextView) findViewById(R.id.filter_list_tv_promotion);
		brandText = (TextView) findViewById(R.id.filter_list_tv_brand);
		cityText = (TextView) findViewById(R.id.filter_list_tv_city);
		minPrice = (EditText) findViewById(R.id.filter_list_et_min);
		maxPrice = (EditText) findViewById(R.id.filter_list_et_max);
		service = (CheckBox) findViewById(R.id.filter_list_cb_service);
		findViewById(R.id.filter_list_promotion).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The picker gets a fresh ArrayList built from promotionInfos. setData must
				// therefore have run first, because the ArrayList copy constructor throws on a
				// null list.
				pick(FilterPromotionListWgt.class, "filter_promotion_infos", new ArrayList<ListPromotionInfo>(promotionInfos),
						"filter_promotion_info", mPromotionInfo);
			}
		});
		findViewById(R.id.filter_list_brand).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pick(FilterBrandListWgt.class, "filter_brand_infos", new ArrayList<BrandInfo>(brandInfos), "filter_brand_info",
						mBrandInfo);
			}
		});
		findViewById(R.id.filter_list_city).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The city picker gets the current city, even an empty one, and no second
				// parameter.
				pick(FilterCityListWgt.class, "filter_city", mCity, null, null);
			}
		});
		findViewById(R.id.filter_list_btn_reset).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reset goes through the setters, so the labels go back to their all-options text
				// and the fields go back to null and "".
				setPromotionInfo(null);
				setBrandInfo(null);
				setPlace("");
				minPrice.setText("");
				maxPrice.setText("");
				service.setChecked(false);
			}
		});
		findViewById(R.id.filter_list_btn_ok).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Prices are passed on as trimmed, unparsed strings, so an empty field means no
				// bound on that side.
				String min = minPrice.getText().toString().trim();
				String max = maxPrice.getText().toString().trim();
				String serviceValue = service.isChecked() ? "1" : "";
				// The values are read before close(), which unregisters the panel and removes it
				// from its parent. The event is raised afterwards.
				close();
				activity.getWgtContainer().alertUleEvent(isStore
						? new UleEventStoreFilterInfo(mPromotionInfo, mBrandInfo, mCity, min, max, serviceValue)
						: new UleEventFilterInfo(mPromotionInfo, mBrandInfo, mCity, min, max, serviceValue));
			}
		});
		findViewById(R.id.filter_list_btn_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
	}

	/**
	 * The list form: it passes isStore false and an empty storeId.
	 */
	public void setData(List<ListPromotionInfo> promotionInfos, ListPromotionInfo promotionInfo, List<BrandInfo> brandInfos,
			BrandInfo brandInfo, String service) {
		setData(promotionInfos, promotionInfo, brandInfos, brandInfo, false, "", service);
	}

	/**
	 * @param isStore the filters are for a store's products
	 */
	public void setData(List<ListPromotionInfo> promotionInfos, ListPromotionInfo promotionInfo, List<BrandInfo> brandInfos,
			BrandInfo brandInfo, boolean isStore, String storeId, String service) {
		this.promotionInfos = promotionInfos;
		this.brandInfos = brandInfos;
		this.isStore = isStore;
		setPromotionInfo(promotionInfo);
		setBrandInfo(brandInfo);
		// Every setData call clears the region to all but does not touch the price fields.
		setPlace("");
		// Only the exact string "1" ticks the box; null or any other value unticks it.
		this.service.setChecked("1".equals(service));
		// Registers this panel as the activity's FilterInfo; close() undoes this by passing null.
		activity.setFilterInfo(this);
	}

	public void setPromotionInfo(ListPromotionInfo promotionInfo) {
		mPromotionInfo = promotionInfo;
		// A null promotion shows the all-promotions text, for example after reset.
		promotionText.setText(promotionInfo == null ? "所有优惠条件" : promotionInfo.promotionName);
	}

	public void setBrandInfo(BrandInfo brandInfo) {
		mBrandInfo = brandInfo;
		brandText.setText(brandInfo == null ? "所有品牌" : brandInfo.brandName);
	}

	/**
	 * For example, null becomes "", and the label then shows "所有区域".
	 */
	public void setPlace(String city) {
		mCity = city == null ? "" : city;
		cityText.setText(mCity.length() == 0 ? "所有区域" : mCity);
	}

	/** Opens the picker wgt in FilterActivity; its choice comes back through setPromotionInfo and the like. */
	private void pick(Class<?> wgt, String key, Object value, String key2, Object value2) {
		Action act = new Action();
		act.actyName = FilterActivity.class.getName();
		act.wgtClass = wgt.getName();
		act.parameters.put(key, value);
		// The second entry is added only when both key2 and value2 are non-null. With nothing
		// chosen yet, only the option list is sent, and the city picker never gets a second entry.
		if (key2 != null && value2 != null) {
			act.parameters.put(key2, value2);
		}
		activity.gotoJump(act);
	}

	private void close() {
		activity.setFilterInfo(null);
		// The panel may already be detached, so removal happens only when it has a parent.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
