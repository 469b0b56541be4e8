/*
 * Binds each Product to a row showing its image, list name, sale price, struck-through market
 * price and a discount label, reusing rows through a ViewHolder stored as the view tag.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.Product;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.List;

/**
 * 商品列表展示数据
 */
public class FamousSaleItemAdapter extends UleBaseAdapter<Product> {
	/**
	 * Each constructor loads the on-sale icon into discount_TextView_Drawable and gives it 16dp
	 * square bounds. A Drawable has empty bounds until setBounds is called.
	 */
	private Context mContext;
	Drawable discount_TextView_Drawable;

	public FamousSaleItemAdapter(Context context) {
		super(context);
		mContext = context;
		discount_TextView_Drawable = mContext.getResources().getDrawable(R.drawable.on_sale_icon);
		discount_TextView_Drawable.setBounds(0, 0, UtilTools.dip2Px(mContext, 16), UtilTools.dip2Px(mContext, 16));
	}

	public FamousSaleItemAdapter(Context context, List<Product> _datas) {
		super(context, _datas);
		mContext = context;
		discount_TextView_Drawable = mContext.getResources().getDrawable(R.drawable.on_sale_icon);
		discount_TextView_Drawable.setBounds(0, 0, UtilTools.dip2Px(mContext, 16), UtilTools.dip2Px(mContext, 16));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Product item = getItem(position);
		ViewHolder viewHolder;
		// A recycled view whose tag is null is inflated afresh instead of being cast.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.famous_item_info, null);
			viewHolder._ImageView = (UleImageView) convertView.findViewById(R.id.famous_item_info_iv);
			viewHolder.title_TextView = (TextView) convertView.findViewById(R.id.famous_item_info_tv_title);
			viewHolder.price_TextView = (TextView) convertView.findViewById(R.id.famous_item_info_tv_price);
			viewHolder.markett_TextView = (TextView) convertView.findViewById(R.id.famous_item_info_tv_market);
			viewHolder.discount_TextView = (TextView) convertView.findViewById(R.id.famous_item_info_tv_discount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Loading is handed to UleImageView with the product's imgUrl and size type L.
		viewHolder._ImageView.setImageUrl(item.imgUrl, ImageType.L);
		viewHolder.title_TextView.setText(item.listName);
		viewHolder.price_TextView.setText(context.getString(R.string.RMB_character) + UtilTools.formatCurrency(item.salePrice));
		// ORing the strike-through flag into the current paint flags is idempotent, so recycled
		// rows stay struck through without a reset.
		viewHolder.markett_TextView.getPaint().setFlags(viewHolder.markett_TextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.markett_TextView.setText(context.getString(R.string.RMB_character) + UtilTools.formatCurrency(item.marcketPrice));
		// The label is whatever UtilTools.getDiscount returns for salePrice and marcketPrice, with
		// 折 appended.
		viewHolder.discount_TextView.setText(UtilTools.getDiscount(item.salePrice, item.marcketPrice) + "折");
		return convertView;
	}

	/**
	 * Holds the child views looked up once at inflation time.
	 */
	private class ViewHolder {
		public UleImageView _ImageView;
		public TextView title_TextView;
		public TextView price_TextView;
		public TextView markett_TextView;
		private TextView discount_TextView;
	}

}
