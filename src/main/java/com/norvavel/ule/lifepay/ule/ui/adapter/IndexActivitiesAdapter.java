/*
 * Builds index-page activity sections. Each list row shows a title plus child views that are
 * rebuilt on every bind from the item's activity list: type "0" events go to a large-image strip
 * and type "1" events to a small-item strip. An event's imgurl names a public field of the section
 * item rather than holding a URL, so child image addresses are looked up by reflection. Every
 * child carries its event as its view tag and sends clicks to onClick, which checks the required
 * app version before handing an Action to the OnActivityItemClick listener or showing a toast.
 * Large images are resized to the screen width minus 46 dp, keeping their aspect ratio.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.ule.domain.IndexActivitiesItem;
import com.norvavel.ule.common.ule.domain.IndexActivity;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.lang.reflect.Field;
import java.util.List;

public class IndexActivitiesAdapter extends UleBaseAdapter<IndexActivitiesItem> implements View.OnClickListener, UleImageView.OnImageLoadCallback{

	private OnActivityItemClick _l;
	/**
	 * Application object used for image options, package info and toasts; both constructors set it
	 * through init.
	 */
	private PostLifeApplication uleappcontext;
	
	public IndexActivitiesAdapter(Context context) {
		super(context);
		init();
	}

	public IndexActivitiesAdapter(Context context, List<IndexActivitiesItem> _datas) {
		super(context, _datas);
		init();
	}
	
	private void init() {
		uleappcontext =  (PostLifeApplication)context.getApplicationContext();
	}

	public void setOnActivityItemClick(OnActivityItemClick l) {
		_l = l;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexActivitiesItem item = getItem(position);
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_index_activities_layout, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText(item.title);
		// 更新孩子节点
		holder.big.removeAllViews();
		holder.small.removeAllViews();
		List<IndexActivity> events = item.activitylist;
		for(int i=0; i<events.size(); i++){
			IndexActivity event = events.get(i);
			// Events of any other type are skipped.
			if (event.type.equals("0")) {
				View big = obtainBigItem(item, event);
				holder.big.addView(big);
			}else if (event.type.equals("1")){
				View small = obtainSmallItem(item, event);
				holder.small.addView(small);
			}
		}
		
		// Hides the divider of the last small child so the strip does not end with a line;
		// INVISIBLE keeps the divider's space.
		int smallChildCount = holder.small.getChildCount();
		if (smallChildCount > 0) {
			View lastSmall = holder.small.getChildAt(smallChildCount - 1);
			if (lastSmall != null) {
				View divider = lastSmall.findViewById(R.id.small_divider);
				if (divider != null) {
					divider.setVisibility(View.INVISIBLE);
				}
			}
		}
		return convertView;
	}

	private View obtainBigItem(IndexActivitiesItem item, IndexActivity event) {
		View itemView = inflater.inflate(R.layout.item_activity_big_child, null);
		ImageView imageView = (ImageView)itemView.findViewById(R.id.big_image);
		String imageUrl = getImageUrl(item, event.imgurl);
		//加载完成后按屏幕宽度调整图片尺寸
		ImageLoader.getInstance().displayImage(imageUrl, imageView, uleappcontext.option,  new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Clears the placeholder background once the bitmap arrives.
				view.setBackgroundDrawable(null);
				int padding = UtilTools.dip2Px(context, 46.0F);
				int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
				int viewWidth = screenWidth - padding;
				Bitmap bmp = loadedImage;
				int bw = bmp.getWidth();
				int bh = bmp.getHeight();
				// Example: on a 1080 px screen where 46 dp comes to 138 px, the width is 942, and
				// a 600×300 bitmap gives a height of 942*300/600 = 471; integer division
				// truncates.
				int viewHight = viewWidth * bh / bw;
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.width = viewWidth;
				lp.height = viewHight;
				view.setLayoutParams(lp);
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		TextView textView = (TextView)itemView.findViewById(R.id.big_text);
		// An empty text hides the label but keeps its space in the layout.
		if (TextUtils.isEmpty(event.text)) {
			textView.setVisibility(View.INVISIBLE);
		} else {
			textView.setText(event.text);
			textView.setVisibility(View.VISIBLE);
		}
		itemView.setTag(event);
		itemView.setOnClickListener(this);
		// Stores the image address in the shared map keyed by the event text, so events with the
		// same text overwrite each other's entry.
		if(UtilTools.shareWeb != null){
			//记录图片地址，供分享使用
			UtilTools.shareWeb.put(event.text,imageUrl);
		}
		return itemView;
	}

	private View obtainSmallItem(IndexActivitiesItem item, IndexActivity event) {
		View itemView = inflater.inflate(R.layout.item_activity_small_child, null);
		UleImageView imageView = (UleImageView)itemView.findViewById(R.id.small_image);
		// Small items with no imgurl hide the image entirely with GONE.
		if (TextUtils.isEmpty(event.imgurl)) {
			imageView.setVisibility(View.GONE);
		} else {
			String imageUrl = getImageUrl(item, event.imgurl);
			ImageLoader.getInstance().displayImage(imageUrl, imageView,uleappcontext.option);
			imageView.setVisibility(View.VISIBLE);
		}
				
		TextView textView = (TextView)itemView.findViewById(R.id.small_text);
		textView.setText(event.text);
		itemView.setTag(event);
		itemView.setOnClickListener(this);
		return itemView;
	}
	
	// imgurl 存的是 IndexActivitiesItem 中的字段名，通过反射取出真正的地址
	private String getImageUrl(IndexActivitiesItem item, String fieldName) {
		try {
			// getField finds public fields only, inherited ones included; any of the listed
			// failures is logged and "" is returned.
			Field field = item.getClass().getField(fieldName);
			return (String) field.get(item);
		} catch (SecurityException e) {
			UleLog.excaption(e);
		} catch (NoSuchFieldException e) {
			UleLog.excaption(e);
		} catch (IllegalArgumentException e) {
			UleLog.excaption(e);
		} catch (IllegalAccessException e) {
			UleLog.excaption(e);
		}
		return "";
	}

	@Override
	public void onClick(View view) {
		// The tag is the event set in obtainBigItem or obtainSmallItem.
		IndexActivity event = (IndexActivity) view.getTag();
		if (event != null) {
			try {
				// Exceptions from checkVersion, such as a non-numeric version without a dot, end
				// in the catch below, which only prints the stack trace.
				if (checkVersion(event)) {
					Action a = new Action(context, event.action);
					if (_l != null) {
						// The click is logged only when a listener is set.
						_l.onActivityClick(a);
						//服务器统计
						UleMobileLog.onClick(context,"","活动栏点击",event.name,"");
					}
				} else {
					uleappcontext.openToast(uleappcontext, "请下载最新版本");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//检测所需版本，与本地版本比较
	private boolean checkVersion(IndexActivity event) {
		String version = event.version;
		boolean fl = false;
		// A dotted version such as "2.3" is compared with versionName by UtilTools. A plain number
		// such as "25" is compared with versionCode, so versionCode 30 passes and 20 fails.
		if (version.contains(".")) {
			fl = UtilTools.checkLoacalVersionNew(uleappcontext.packageinfo.versionName, version);
		} else {
			int nv = Integer.valueOf(version);
			fl = (uleappcontext.packageinfo.versionCode >= nv ? true : false);
		}
		return fl;
	}

	@Override
	public Bitmap handleBitmap(ImageView imageView, Drawable drawable) {
		int padding = UtilTools.dip2Px(context, 46.0F);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int viewWidth = screenWidth - padding;
		Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
		int bw = bmp.getWidth();
		int bh = bmp.getHeight();
		int viewHight = viewWidth * bh / bw;
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width = viewWidth;
		lp.height = viewHight;
		imageView.setLayoutParams(lp);
		return bmp;
	}

	/**
	 * Kept in the row's tag; big and small are the two containers the events are sorted into.
	 */
	private class Holder {
		private LinearLayout big;
		private LinearLayout small;
		private TextView title;
		
		private Holder(View v) {
			title = (TextView) v.findViewById(R.id.time_title);
			big = (LinearLayout)v.findViewById(R.id.big_activities_layout);
			small = (LinearLayout)v.findViewById(R.id.small_activities_layout);
		}
	}
	
	/**
	 * Receives the Action built from a clicked event's action string once the version check has
	 * passed.
	 */
	public interface OnActivityItemClick {
		public void onActivityClick(Action a);
	}
}
