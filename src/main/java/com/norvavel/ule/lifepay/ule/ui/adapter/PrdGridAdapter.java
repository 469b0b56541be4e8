/*
 * Shows products in a grid of square cells and loads them page by page. getView gets each product
 * through getItem, which asks for more data once the requested position comes within page.prenum
 * of the end. fatchNextPage first moves any products buffered by setData into the adapter, and
 * calls the listener only when there are none. It then sets loading, so the listener is asked once
 * until setData delivers the next batch. setOnNextPageListener must have supplied a Page before
 * the first getItem call, because getItem reads page.prenum, and each row keeps its view
 * references in an orderGridItemcache stored as its tag.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.ule.common.ule.domain.Product;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class PrdGridAdapter extends ArrayAdapter<Product> {
	private Context mContext;
	/**
	 * Holds products handed in by setData that have not been added yet; installData empties it
	 * into the adapter.
	 */
	private List<Product> mProducts = new ArrayList<Product>();
	private int resourceXML;
    private Drawable discount_TextView_Drawable;
	private Page page;
	private onNextPagerListener nextpagelistener = null;
	/**
	 * True from the moment a next page is requested until setData is called, so repeated getItem
	 * calls near the end do not fire the listener again.
	 */
	private boolean loading = false;
	/**
	 * Cell side in dip; converted to pixels for each cell's square layout and used as the fallback
	 * width when breaking product names.
	 */
	private int mWidthDip;
	private int mColumns;
	private PostLifeApplication uleappcontext;

	public PrdGridAdapter(Context context, int textViewResourceId,
			List<Product> objects, int widthDip, int columns) {
		super(context, textViewResourceId, objects);
		resourceXML = textViewResourceId;
		mContext = context;
		mWidthDip = widthDip;
		mColumns = columns;
		// The cast requires the application object to be a PostLifeApplication; its option field
		// supplies the image loader's display options.
		uleappcontext = (PostLifeApplication)context.getApplicationContext();
		//加入产品打折标签；
        discount_TextView_Drawable= context.getResources().getDrawable(R.drawable.on_sale_icon);
	    // 这一步必须要做,否则不会显示.
        discount_TextView_Drawable.setBounds(0, 0, UtilTools.dip2Px(context, 16), UtilTools.dip2Px(context, 16));
	}

	// 复用行视图，缓存控件引用
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		Product product = getItem(position);
		// Only a freshly inflated row gets a new cache; recycled rows reuse the one in their tag,
		// so findViewById runs once per row. Inflation casts mContext to Activity, so the adapter
		// must be built with an Activity context.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			rowView = inflater.inflate(resourceXML, null);
			rowView.setTag(new orderGridItemcache(rowView));
		}
		orderGridItemcache viewcache = (orderGridItemcache) rowView.getTag();
		viewcache.setProduct(position, product);
		return rowView;
	}
	public Product getItem(int position) {
		// Example: with 20 items and prenum 5, only a request for position 14 triggers a fetch, so
		// scrolling past other positions never asks for data.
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
		// Buffered products take priority: if installData added any, no new page is requested on
		// this call.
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
		// Clearing loading after installing lets the next approach to the end request another
		// page.
		loading = false;
	}

	private boolean installData() {
		boolean rt = false;
		if (mProducts != null && mProducts.size() != 0) {
			// Takes from the front until empty, so the list passed to setData is drained and each
			// product is added exactly once, in order.
			while (mProducts.size() > 0) {
				super.add(mProducts.remove(0));
			}
			rt = true;
		}
		return rt;
	}

	public class orderGridItemcache {
		public Product product;
		private ImageView prd_ImageView;
		private TextView name_TextView;
		private TextView market_sale_TextView;
		private TextView sale_TextView;
		private TextView discount_TextView;
		private LinearLayout layout;
		public orderGridItemcache(View rowView) {
			prd_ImageView = (ImageView) rowView
					.findViewById(R.id.prd_grid_item_iv_prdImage);
			name_TextView = (TextView) rowView
					.findViewById(R.id.prd_grid_item_tv_name);
			sale_TextView = (TextView) rowView
					.findViewById(R.id.prd_grid_item_tv_salePrice);
			market_sale_TextView = (TextView) rowView
					.findViewById(R.id.prd_grid_item_tv_marketPrice);
			// Strike-through is added to the paint's flags.
			market_sale_TextView.getPaint().setFlags(
					market_sale_TextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
			discount_TextView = (TextView)rowView
					.findViewById(R.id.prd_grid_item_tv_discount);
			layout = (LinearLayout) rowView
					.findViewById(R.id.prd_grid_item_main);
			// Both sides use mWidthDip, so each cell's image area is square.
			LinearLayout.LayoutParams lbparams = new LinearLayout.LayoutParams(
					UtilTools.dip2Px(mContext, mWidthDip),
					UtilTools.dip2Px(mContext, mWidthDip));
			rowView.findViewById(R.id.prd_grid_item_layout).setLayoutParams(
					lbparams);
		}

		private void setProduct(int position, Product product) {
			this.product = product;
			// The image URL is merged with size type L and shown with the application's shared
			// display options.
			ImageLoader.getInstance().displayImage(ImageUtil.mergeImageUrl(product.imgUrl,ImageType.L), prd_ImageView,uleappcontext.option);
			String name = ResultViewModle.filterhtml(product.listName);
			// 字符串匹配，合理分行
			name = stringMatch(name,name_TextView);
			name_TextView.setText(name);
			sale_TextView.setText(getContext().getResources().getString(R.string.RMB_character)
			+ UtilTools.formatCurrency(product.salePrice));
			market_sale_TextView.setText(getContext().getResources().getString(R.string.RMB_character)
			+ UtilTools.formatCurrency(product.marcketPrice));
			// The discount is derived from the sale and market prices and followed by the
			// character 折.
			discount_TextView.setText(UtilTools.getDiscount(product.salePrice, product.marcketPrice)+"折");
		}
		/**
		 * 字符串匹配，文字超出控件宽度时在该处之前插入一次换行；
		 */
		public String stringMatch(String key, TextView name_TextView) {
			boolean state = false;
			int view_Width = 0;
			// Before layout the view reports width 0, so the configured cell width is used
			// instead.
			if (name_TextView.getWidth() > 0) {
				view_Width = name_TextView.getWidth();
			} else {
				view_Width = UtilTools.dip2Px(mContext,mWidthDip);
			}
			TextPaint TextViewPaint = name_TextView.getPaint();
			char[] labelContents = key.toCharArray();

			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < labelContents.length; i++) {
				stringBuilder.append(labelContents[i]);
				// Trace: for key "ABCDE" where "ABCD" first reaches the width at i = 3, inserting
				// at index 2 gives "AB\nCD", and appending E yields "AB\nCDE", so the last two
				// measured characters move to the second line.
				if (TextViewPaint.measureText(stringBuilder.toString()) >= view_Width) {
					// state limits the name to a single inserted break; any further overflow is
					// left to the TextView.
					if (!state) {
						stringBuilder.insert(i - 1, "\n");
						state = true;
					}
				}
			}
			return stringBuilder.toString();
		}
	}

}
