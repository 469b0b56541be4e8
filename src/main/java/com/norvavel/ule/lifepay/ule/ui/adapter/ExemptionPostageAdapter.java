/*
 * Renders each GoodInfo as a list row with an image, name, sale price, struck-through market price
 * and a buy button, reusing row views through a ViewHolder kept in the view tag. The button's
 * text, colour and background, and the sold-out overlay, are chosen by comparing the item's
 * beginTime, endTime and stock counts with the currentTime supplied by setCurrentTime. Taps on the
 * button or the image are passed, by row position, to the listener set with
 * setExemptionPostageAdapterLisenter.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norvavel.ule.common.ule.domain.GoodInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.ImageUtil;

import java.util.List;

/**
 * 
* @ClassName: ExemptionPostageAdapter
* @Description: 免邮商品列表数据适配器
*
 */
public class ExemptionPostageAdapter extends UleBaseAdapter<GoodInfo> {
	
	/**
	 * Both constructors cast the given context to PostLifeApplication, so any other Context fails
	 * with ClassCastException; the application supplies the image display options used in getView.
	 */
	private PostLifeApplication mContext;

	/**
	 * Compared directly against each item's beginTime and endTime, so it must use the same unit.
	 * It stays 0 until setCurrentTime is called, so any item with a positive beginTime shows as
	 * not started until then.
	 */
	private long currentTime = 0;
	
	
	public ExemptionPostageAdapter(Context context) {
		super(context);
		mContext = (PostLifeApplication) context;
	}

	public ExemptionPostageAdapter(Context context, List<GoodInfo> _datas) {
		super(context, _datas);
		mContext = (PostLifeApplication) context;
	}

	/**
	 * Only stores the value; rows already on screen keep their old state until getView runs for
	 * them again.
	 */
	public void setCurrentTime(long time) {
		this.currentTime = time;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GoodInfo item = getItem(position);
		ViewHolder viewHolder;
		// A view without a tag is inflated again rather than cast, so getView never casts a null
		// tag to ViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.exemption_postage_item_layout, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.exemption_postage_item_layout_image);
			viewHolder.sell_out_ImageView = (ImageView) convertView.findViewById(R.id.exemption_postage_item_sell_out_image);
			viewHolder.exemption_postage_item_goPrd_btn = (TextView) convertView.findViewById(R.id.exemption_postage_item_goPrd_btn);
			viewHolder.name_TextView = (TextView) convertView.findViewById(R.id.exemption_postage_item_layout_prd_name);
			viewHolder.salePrice_TextView = (TextView) convertView.findViewById(R.id.exemption_postage_item_layout_sale_price);
			viewHolder.marketPrice_TextView = (TextView) convertView.findViewById(R.id.exemption_postage_item_layout_market_price);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The image URL is built from goodsImgUrl at size type L, and loading goes through the
		// shared ImageLoader with the application's option.
		ImageLoader.getInstance().displayImage(ImageUtil.mergeImageUrl(item.goodsImgUrl, ImageType.L), viewHolder.imageView, mContext.option, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// While loading, the default background shows behind the ImageView.
				view.setBackgroundResource(R.drawable.default_back);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The loaded bitmap is set on the view that the loader passes back, cast to
				// ImageView.
				ImageView img =(ImageView)view;
				img.setImageBitmap(loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		viewHolder.name_TextView.setText(item.goodsName);
		viewHolder.salePrice_TextView.setText(context.getString(R.string.RMB_character) + UtilTools.formatCurrency(item.seckillPrice));
		// The strike-through flag is ORed into the existing flags, so running this again on a
		// recycled row leaves it unchanged.
		viewHolder.marketPrice_TextView.getPaint().setFlags(viewHolder.marketPrice_TextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.marketPrice_TextView.setText(context.getString(R.string.RMB_character) + UtilTools.formatCurrency(item.goodsPrice));
		
		//默认显示立即购买
		viewHolder.exemption_postage_item_goPrd_btn.setTextColor(0xFFFFFFFF);
		// These defaults are written on every bind, because a recycled row may still show the grey
		// state or overlay of a different item.
		viewHolder.exemption_postage_item_goPrd_btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_getcoupon));
		viewHolder.exemption_postage_item_goPrd_btn.setText("立即购买");
		//默认隐藏已售罄
		viewHolder.sell_out_ImageView.setVisibility(View.GONE);
		
		// The three checks run in order and each overwrites the button, so a later match wins. An
		// item that has not started but has sellStorageNum 10 and storageNum 10 ends up showing
		// 已售罄.
		if(item.beginTime > currentTime) {
			viewHolder.exemption_postage_item_goPrd_btn.setTextColor(mContext.getResources().getColor(R.color._7f7f7f));
			viewHolder.exemption_postage_item_goPrd_btn.setText("即将开始");
			viewHolder.exemption_postage_item_goPrd_btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_go_to_start));
		}
		
		// Ended is inclusive: currentTime equal to endTime already counts as sold out.
		if(currentTime >= item.endTime) {
			viewHolder.exemption_postage_item_goPrd_btn.setTextColor(mContext.getResources().getColor(R.color._7f7f7f));
			viewHolder.exemption_postage_item_goPrd_btn.setText("已售罄");
			viewHolder.sell_out_ImageView.setVisibility(View.VISIBLE);
			viewHolder.exemption_postage_item_goPrd_btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_go_to_start));
		}
		
		// Stock is treated as gone once the sold count reaches or passes the total, for example 5
		// sold of 5.
		if(item.sellStorageNum >= item.storageNum) {
			viewHolder.exemption_postage_item_goPrd_btn.setTextColor(mContext.getResources().getColor(R.color._7f7f7f));
			viewHolder.exemption_postage_item_goPrd_btn.setText("已售罄");
			viewHolder.sell_out_ImageView.setVisibility(View.VISIBLE);
			viewHolder.exemption_postage_item_goPrd_btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_go_to_start));
		}
		
		// The listener captures this call's position and is replaced on every bind, so a recycled
		// row reports the position it was last bound to.
		viewHolder.exemption_postage_item_goPrd_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.OnButtonClick(position);
				}
			}
		});
		
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.OnImageClick(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the looked-up child views so findViewById runs only when a row is inflated.
	 */
	private class ViewHolder {
		public ImageView imageView;
		public ImageView sell_out_ImageView;
		public TextView name_TextView;
		public TextView salePrice_TextView;
		public TextView marketPrice_TextView;
		public TextView exemption_postage_item_goPrd_btn;
	}

	/**
	 * May be left null; both click handlers then do nothing.
	 */
	private ExemptionPostageAdapterLisenter l;

	public void setExemptionPostageAdapterLisenter(ExemptionPostageAdapterLisenter l) {
		this.l = l;
	}

	/**
	 * Receives the adapter position of a tapped buy button or product image.
	 */
	public interface ExemptionPostageAdapterLisenter {
		public void OnButtonClick(int postion);
		public void OnImageClick(int postion);
	}
}
