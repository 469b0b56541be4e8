/*
 * Lists products in rows with an image, a name, sale and struck-through market prices, promotion
 * titles and a discount badge, loading more pages as the list is scrolled. getItem calls
 * fatchNextPage when the position equals getCount() - 1 - page.prenum. Products buffered by
 * setData are added first, and the loading flag keeps the listener from being asked again until
 * setData arrives. A Page must be supplied through setOnNextPageListener before items are
 * requested. Each row caches its views in an orderListItemcache kept as the row's tag.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.Product;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.ArrayList;
import java.util.List;

public class PrdListAdapter extends ArrayAdapter<Product> {
	private Context mContext;
	private List<Product> mProducts = new ArrayList<Product>();
	private int resourceXML;
	/**
	 * One drawable instance is shared by every row's discount badge; its bounds are set again on
	 * each bind.
	 */
	private Drawable discount_TextView_Drawable;

	private Page page;
	private onNextPagerListener nextpagelistener = null;
	private boolean loading = false;

	public PrdListAdapter(Context context, int textViewResourceId,
			List<Product> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		resourceXML = textViewResourceId;
		discount_TextView_Drawable = context.getResources().getDrawable(
				R.drawable.on_sale_icon);
	}

	/**
	 * 字符串匹配，文字超出控件宽度时在该处之前插入一次换行；
	 */
	public String stringMatch(String key, TextView name_TextView) {
		boolean state = false;
		int view_Width = 0;
		if (name_TextView.getWidth() > 0) {
			view_Width = name_TextView.getWidth();
		} else {
			// Fallback: the display width minus 145 dip taken by surrounding space; on a 1080 px
			// screen at 3 px per dip this gives 1080 - 435 = 645 px.
			view_Width = UtilTools.getDisplayWidth(mContext)
					- (UtilTools.dip2Px(mContext, 15)
							+ UtilTools.dip2Px(mContext, 120) + UtilTools
								.dip2Px(mContext, 10));
		}
		TextPaint TextViewPaint = name_TextView.getPaint();
		char[] labelContents = key.toCharArray();

		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < labelContents.length; i++) {
			stringBuilder.append(labelContents[i]);
			// Example: if "ABCD" of "ABCDE" first reaches the width at i = 3, the break goes
			// before index 2, giving "AB\nCDE".
			if (TextViewPaint.measureText(stringBuilder.toString()) >= view_Width) {
				// Only the first overflow inserts a break, so a name is split at most once.
				if (!state) {
					stringBuilder.insert(i - 1, "\n");
					state = true;
				}
			}
		}
		return stringBuilder.toString();
	}

	// 复用行视图，缓存控件引用
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		Product product = getItem(position);
		// Views are looked up only when a row is inflated; recycled rows reuse the cache in their
		// tag. The cast means getContext() must be an Activity.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();
			rowView = inflater.inflate(resourceXML, null);
			rowView.setTag(new orderListItemcache(rowView));
		}
		orderListItemcache viewcache = (orderListItemcache) rowView.getTag();
		viewcache.setProduct(product);
		return rowView;
	}

	public Product getItem(int position) {
		// Example: with 30 items and prenum 3, only a request for position 26 can trigger a page
		// request.
		if (position == getCount() - 1 - page.prenum) {
			fatchNextPage();
		}

		return super.getItem(position);
	}

	public void setOnNextPageListener(onNextPagerListener thelistener,
			Page thepage) {
		if (thelistener != null && thepage != null) {
			nextpagelistener = thelistener;
			this.page = thepage;
		}
	}

	public Page getCurrentPage() {
		return page;
	}

	private void fatchNextPage() {
		// Buffered products are added instead of requesting a new page.
		if (installData())
			return;
		if (!loading) {
			if (nextpagelistener != null) {
				loading = true;
				nextpagelistener.NextPage(page);
			}
		}
	}

	public void setData(List<Product> data) {
		mProducts = data;
		installData();
		// Resetting loading after installing allows the next page request.
		loading = false;
	}

	private boolean installData() {
		boolean rt = false;
		if (mProducts != null && mProducts.size() != 0) {
			// Drains the caller's list from the front, adding each product once and in order.
			while (mProducts.size() > 0) {
				super.add(mProducts.remove(0));
			}
			rt = true;
		}
		return rt;
	}

	public class orderListItemcache {
		public Product product;
		private UleImageView prd_ImageView;
		private TextView name_TextView;
		private TextView sale_TextView;
		private TextView info_TextView;
		private TextView marcketprice_TextView;
		public TextView prd_list_index_tv_discount;

		public orderListItemcache(View rowView) {
			prd_ImageView = (UleImageView) rowView
					.findViewById(R.id.prd_list_item_image);
			name_TextView = (TextView) rowView
					.findViewById(R.id.prd_list_item_tv_name);
			sale_TextView = (TextView) rowView
					.findViewById(R.id.prd_list_item_tv_sale_price);
			marcketprice_TextView = (TextView) rowView
					.findViewById(R.id.prd_list_item_marcket_price);
			info_TextView = (TextView) rowView
					.findViewById(R.id.prd_list_item_tv_info);
			prd_list_index_tv_discount = (TextView) rowView
					.findViewById(R.id.prd_list_index_tv_discount);
		}

		private void setProduct(Product product) {
			this.product = product;
			prd_ImageView.setImageUrl(product.imgUrl, ImageType.L);
			// 分行匹配
			String name = stringMatch(
					ResultViewModle.filterhtml(product.listName), name_TextView);
			name_TextView.setText(name);
			sale_TextView.setText(getContext().getResources().getString(
					R.string.RMB_character)
					+ UtilTools.formatCurrency(product.salePrice));
			// 促销
			String promotionString = "";
			// Each event title is followed by two spaces; with no events the text is set to empty,
			// which clears text left by a recycled row.
			if (product.promotionDescOBJ != null
					&& product.promotionDescOBJ.eventsArray != null
					&& product.promotionDescOBJ.eventsArray.size() > 0) {
				int size = product.promotionDescOBJ.eventsArray.size();
				for (int i = 0; i < size; i++) {
					promotionString = promotionString
							+ product.promotionDescOBJ.eventsArray.get(i).event.eventtitle + "  ";
				}
			}
			info_TextView.setText(promotionString);
			// OR-ing keeps the existing paint flags, so repeating this on every bind leaves the
			// strike-through unchanged.
			marcketprice_TextView.getPaint().setFlags(
					marcketprice_TextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中间阑珊加线

			marcketprice_TextView.setText(getContext().getResources().getString(
					R.string.RMB_character)
					+ UtilTools.formatCurrency(product.marcketPrice));

			prd_list_index_tv_discount.setText(UtilTools.getDiscount(
					product.salePrice, product.marcketPrice)
					+ "折");
			// 这一步必须要做,否则不会显示.
			discount_TextView_Drawable.setBounds(0, 0,
					UtilTools.dip2Px(mContext, 16),
					UtilTools.dip2Px(mContext, 16));
			// The icon sits to the left of the discount text with a 5 dip gap.
			prd_list_index_tv_discount.setCompoundDrawables(
					discount_TextView_Drawable, null, null, null);
			prd_list_index_tv_discount.setCompoundDrawablePadding(UtilTools
					.dip2Px(mContext, 5));
		}
	}
}
