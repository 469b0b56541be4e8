/*
 * An ArrayAdapter of viewed products. Each row caches its views in an orderListItemcache tag.
 * getItem calls fatchNextPage when the row exactly prenum places before the last is requested.
 * fatchNextPage first adds any rows left in _data and asks the listener only when none were
 * pending and no request is out. setData stores a page, adds its rows and clears loading.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.Product;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.List;

/**
 * The products of my track with the time each was viewed. Asks for the next page when a row near
 * the end is requested; pages arrive through setData.
 */
public class MyTrackAdapter extends ArrayAdapter<Product> {
	public List<Product> listProduct;
	private Context mContext;
	private int resourceXML;
	private List<Product> _data;
	private onNextPagerListener nextpagelistener;
	private Page page;
	private boolean loading = false;

	public MyTrackAdapter(Context context, int resource, List<Product> products) {
		super(context, resource, products);
		mContext = context;
		resourceXML = resource;
		// listProduct is the same list handed to super, so rows added through add() appear in it
		// too.
		listProduct = products;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Product product = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(resourceXML, null);
			// The cache is made once per inflated row and reused whenever the row is recycled.
			convertView.setTag(new orderListItemcache(convertView));
		}
		orderListItemcache cache = (orderListItemcache) convertView.getTag();
		cache.product = product;
		cache.image.setImageUrl(product.imgUrl, ImageType.L);
		cache.name.setText(product.listName);
		cache.price.setText(mContext.getString(R.string.RMB_character) + UtilTools.formatCurrency(product.salePrice));
		cache.time.setText(product.historyTime);
		return convertView;
	}

	@Override
	public Product getItem(int position) {
		// The test is ==, so only one row triggers the request. With 20 rows and prenum 3 it is
		// position 16. getView calls this method, so drawing that row is enough.
		if (page != null && position == getCount() - 1 - page.prenum)
			fatchNextPage();
		return super.getItem(position);
	}

	public void setOnNextPageListener(onNextPagerListener listener, Page page) {
		// The call is ignored unless both are non-null, and then the previous listener and page
		// stay.
		if (listener != null && page != null) {
			nextpagelistener = listener;
			this.page = page;
		}
	}

	public void fatchNextPage() {
		// When installData adds pending rows, that takes the place of a new request.
		if (installData() || loading || nextpagelistener == null)
			return;
		loading = true;
		nextpagelistener.NextPage(page);
	}

	public void setData(List<Product> data) {
		_data = data;
		installData();
		loading = false;
	}

	private boolean installData() {
		if (_data == null || _data.size() == 0)
			return false;
		// Rows are taken from the front of the caller's list, so the order is kept and the list is
		// left empty.
		while (_data.size() > 0)
			add(_data.remove(0));
		return true;
	}

	public class orderListItemcache {
		public Product product;
		public UleImageView image;
		public TextView name;
		public TextView price;
		public TextView time;

		public orderListItemcache(View row) {
			image = (UleImageView) row.findViewById(R.id.mytrack_item_img);
			name = (TextView) row.findViewById(R.id.mytrack_item_name);
			price = (TextView) row.findViewById(R.id.mytrack_item_price);
			time = (TextView) row.findViewById(R.id.mytrack_item_time);
		}
	}
}
