/*
 * Lists FamousSaleItem promotions, each with a banner image, discount, name and remaining time
 * until its endTime, and follow and share actions. Each row's holder fixes the banner height for
 * the screen width, first from a set ratio and again from the loaded bitmap's aspect. setViewData
 * parses endTime with the shared dataDateFormat to get the countdown and the followed date. It
 * wires the share button to build WeChat, WeChat-moments and QZone content from the famous*
 * helpers and log successful shares.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.UiError;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.ule.domain.FamousSaleItem;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.FamousAttention;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.sharesdk.ShareSdk;
import com.norvavel.ule.lifepay.ule.ui.wxapi.WXEntryActivity;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 名店汇数据适配器
 */
public class FamousSaleListAdapter extends UleBaseAdapter<FamousSaleItem> {
	
	// 活动结束时间的解析格式
		private SimpleDateFormat dataDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * Besides holding child views, the holder is the image's load callback, so it can resize the
	 * banner once the real bitmap is known.
	 */
	class FamousSaleHolder implements UleImageView.OnImageLoadCallback {
		public UleImageView image;
		public LinearLayout attentioLayout;
		public LinearLayout shareLayout;
		public TextView discount;
		public TextView remainTime;
		public TextView name;

		@SuppressWarnings("deprecation")
		public FamousSaleHolder(View v) {
			image = (UleImageView) v.findViewById(R.id.famous_image);

			// Height before loading follows a 320:145 width-to-height ratio over the screen width
			// minus 12dp. A width of 1044px gives 1044 * 145 / 320 = 473px with integer division.
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels - UtilTools.dip2Px(context, 12);
			int imageHeight = screenWidth * 145 / 320;
			ViewGroup.LayoutParams p = image.getLayoutParams();
			// Layout params are written back only when the height changes, which avoids a layout
			// request for a value that is already set.
			if (p.height != imageHeight) {
				p.height = imageHeight;
				image.setLayoutParams(p);
			}
			image.setOnImageLoadCallback(this);

			remainTime = (TextView) v.findViewById(R.id.famous_time);
			name = (TextView) v.findViewById(R.id.famous_name);
			discount = (TextView) v.findViewById(R.id.famous_discount);
			attentioLayout = (LinearLayout) v.findViewById(R.id.famous_item_attention);
			shareLayout = (LinearLayout) v.findViewById(R.id.famous_item_share);
		}

		@SuppressWarnings({ "deprecation" })
		@Override
		public Bitmap handleBitmap(ImageView view, Drawable d) {
			// resize it
			BitmapDrawable bd = (BitmapDrawable) d;
			Bitmap bmp = bd.getBitmap();
			int width = bmp.getWidth();
			int height= bmp.getHeight();
			
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels-UtilTools.dip2Px(context, 12);
			// Keeps the bitmap's aspect at full width. A 640x290 bitmap on a 1044px width gives
			// 1044 * 290 / 640 = 473px.
			int imageHeight = screenWidth * height / width;
			ViewGroup.LayoutParams p = image.getLayoutParams();
			if (p.height != imageHeight) {
				UleLog.info("FamousSaleListAdapter", "resize");
				p.height = imageHeight;
				image.setLayoutParams(p);
			}

			return bmp;
		}
	}

	public FamousSaleListAdapter(Context context, List<FamousSaleItem> _datas) {
		super(context, _datas);
	}

	public FamousSaleListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		FamousSaleHolder holder;

		// Recycled rows always have a FamousSaleHolder tag, since a tag is set only when a row is
		// inflated here.
		if (v == null) {
			v = inflater.inflate(R.layout.item_famous_layout, null);
			holder = new FamousSaleHolder(v);
			v.setTag(holder);
		} else {
			holder = (FamousSaleHolder) v.getTag();
		}

		// Puts the row's position on the countdown TextView's tag.
		holder.remainTime.setTag(position); // 保存位置
		setViewData(holder, datas.get(position));
		return v;
	}

	/**设置分享URL链接内容
	 * 格式为：?src=specialsell&storeId=...&merchantId=...&phase=...
	 * @param item
	 * @return
	 */
	public String famousLinkUrl(final FamousSaleItem item) {
		StringBuilder sb = new StringBuilder();

		final String shareUrl = "http://mw.shop.example/html/downLoad.html?";
		final String famousSrc = "specialsell";

		// For storeId 12, merchantId 34 and phase 5 the result ends with
		// ?src=specialsell&storeId=12&merchantId=34&phase=5. Values are appended as-is without URL
		// encoding.
		sb.append(shareUrl).append("src").append("=").append(famousSrc).append("&").append("storeId").append("=")
				.append(item.storeId).append("&").append("merchantId").append("=").append(item.merchantId).append("&")
				.append("phase").append("=").append(item.phase);

		return sb.toString();
	}

	/**
	 * 微信朋友圈分享内容
	 */
	public String famousContent4WXFriend(final FamousSaleItem item) {

		StringBuilder sb = new StringBuilder();

		// Joins promotion name, discountMax with 折起, the start and end dates as formatted by
		// UtilTools.Date2String, and fixed call-to-action text.
		sb.append("优选商城 ").append(item.promotionName) // 促销活动名称
				.append(item.discountMax).append("折起，")
				.append(UtilTools.Date2String(item.startTime)).append("-").append(UtilTools.Date2String(item.endTime))
				.append("热卖抢购中，").append("猛戳立即开抢。");

		return sb.toString();
	}

	/**
	 * 分享描述：开始时间-结束时间热卖抢购中
	 */
	public String famousContent4WX(final FamousSaleItem item) {
		StringBuilder sb = new StringBuilder();
		sb.append(UtilTools.Date2String(item.startTime)).append("-").append(UtilTools.Date2String(item.endTime))
				.append("热卖抢购中");

		return sb.toString();
	}

	private void setViewData(FamousSaleHolder holder, final FamousSaleItem item) {
		// A ParseException leaves the countdown empty rather than showing a stale value from a
		// recycled row.
		long millionSeconds = 0;
		try {
			millionSeconds = dataDateFormat.parse(item.endTime).getTime();// 毫秒
			String remain = caculateTime(millionSeconds);
			holder.remainTime.setText(remain); 
		} catch (ParseException e) {
			e.printStackTrace();
			holder.remainTime.setText("");
		}
		
		holder.image.setImageUrl(item.publicPic, ImageType.O);
		holder.discount.setText(item.discountMax);
		holder.name.setText(item.promotionName);

		holder.attentioLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Follows the sale until it ends; FamousReceiver reminds of the followed sales.
				try {
					// The end time is parsed with dataDateFormat and then reformatted in a Chinese
					// date pattern before being stored. The toast appears only if parsing
					// succeeds.
					new FamousAttention().saveFmousInfo(context, item.promotionName,
							new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(dataDateFormat.parse(item.endTime)));
					Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
				} catch (ParseException e) {
					UleLog.excaption(e);
				}
			}
		});

		holder.shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareSdk ss = new ShareSdk(context);
				// The WeChat-moments share uses the same text for both its first two arguments.
				ss.setWXFriendShare(famousContent4WXFriend(item), famousContent4WXFriend(item), item.publicPic,
						famousLinkUrl(item));
				ss.setWXShareInfo("优选商城 " + item.promotionName + item.discountMax + "折起", famousContent4WX(item),
						item.publicPic, famousLinkUrl(item));
				ss.setQZZoneShare(item.promotionName, famousContent4WX(item) + famousLinkUrl(item), item.publicPic,
						famousLinkUrl(item));
				// The result listener is set through a static method on WXEntryActivity, so it is
				// not tied to this adapter instance. A successful WeChat share is logged under the
				// item's storeName and storeId.
				WXEntryActivity.setShareResultListener(new WXEntryActivity.IShareResultListener() {

					@Override
					public void ShareSucess() {
						// 记录分享成功
						UleMobileLog.onAction(context, item.storeName, "微信分享", ShareSdk.Share_action_type, item.storeId);
					}

					@Override
					public void ShareFailed() {

					}
				});
				// Only QZone completion is logged; errors and cancels are ignored.
				ss.setQzShareResp(new ShareSdk.IQQzShareResp() {

					@Override
					public void onError(UiError e) {

					}

					@Override
					public void onComplete(Object response) {
						// 记录分享成功
						UleMobileLog.onAction(context, item.storeName, "QQ空间", ShareSdk.Share_action_type, item.storeId);
					}

					@Override
					public void onCancel() {

					}
				});
				ss.showPopCenter(v, R.drawable.ule_sharesdk_share_bg_default);
			}
		});

	}

	// 计算剩余时间，当前时间按TIME_DIFF修正
	private String caculateTime(long end) {
		// The device clock is shifted by PostLifeApplication.TIME_DIFF before comparing with the
		// end time.
		long now = System.currentTimeMillis();
		now += PostLifeApplication.TIME_DIFF;
		long time = end - now;
		String ret = "";
		// Only more than one second left counts as running: 1000ms remaining gives 已到期, and 1001ms
		// goes through UtilTools.returnTime.
		if (time > 1000) {
			ret = UtilTools.returnTime(time);
		} else {
			ret = "已到期";
		}

		return ret;
	}

}
