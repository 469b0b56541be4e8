/*
 * Binds a list of hot-sale products to rows of R.layout.hot_list, each showing an image, the sale
 * price, a struck-through market price and a name text fitted by UtilTools.stringMatch to mWidth.
 * The list is held by reference, so getCount and getView read its current contents, and a caller
 * that changes it must call notifyDataSetChanged.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.ule.common.ule.domain.HotInfos;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.List;

public class HotInfosAdapter extends BaseAdapter {
	private Context mContext;
	private List<HotInfos> mHotInfos;
	/**
	 * mWidth is passed on to UtilTools.stringMatch with the name text. The constructor value replaces
	 * 240.
	 */
	private int mWidth = 240;

	/**
	 * width is handed to stringMatch for every row's name text.
	 */
	public HotInfosAdapter(Context context, List<HotInfos> hotInfos,int width) {
		mContext = context;
		mHotInfos = hotInfos;
		mWidth = width;
	}

	@Override
	public int getCount() {
		// Positions also serve as item ids, through getItemId.
		return mHotInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mHotInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view that has no tag is treated like a fresh one and re-inflated.
		if (convertView == null||convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hot_list, null);
			holder.imageView = (UleImageView) convertView
					.findViewById(R.id.hot_list_prdImage);
			holder.salePrice = (TextView) convertView
					.findViewById(R.id.hot_list_tv_salePrice);
			holder.marketPrice = (TextView) convertView
					.findViewById(R.id.hot_list_tv_marketPrice);
			holder.infos = (TextView) convertView
					.findViewById(R.id.hot_list_tv_infos);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		// The image is requested twice: once through UleImageView with ImageType.O and once
		// through the shared ImageLoader with the application's display options.
		holder.imageView.setImageUrl(mHotInfos.get(position).imgUrl, ImageType.O);
		ImageLoader.getInstance().displayImage(mHotInfos.get(position).imgUrl,
				holder.imageView, ((PostLifeApplication)mContext.getApplicationContext()).option);
		// Prices are prefixed with the RMB_character string and shown as stored, without currency
		// formatting.
		holder.salePrice
				.setText(mContext.getResources().getString(R.string.RMB_character)
						+ mHotInfos.get(position).salePrice);
		holder.marketPrice.setText(mContext.getResources().getString(R.string.RMB_character)
				+ mHotInfos.get(position).marcketPrice);
		// Strike-through is added to the paint's flags on every bind, so recycled rows keep it.
		holder.marketPrice.getPaint().setFlags(holder.marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// stringMatch receives the target TextView and mWidth, and its result becomes the row
		// text.
		holder.infos.setText(UtilTools.stringMatch(mContext,mHotInfos.get(position).listName,holder.infos,mWidth));
		return convertView;
	}

	/**
	 * Kept in the row view's tag so that each recycled row holds on to its four child views.
	 */
	public class ViewHolder {
		public UleImageView imageView; //产品图片
		public TextView salePrice; //销售价
		public TextView marketPrice; //市场价
		public TextView infos; //产品信息
		
	}

}
